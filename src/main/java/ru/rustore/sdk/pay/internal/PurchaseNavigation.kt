/*
 * Sealed set of destinations for a purchase flow: closing, or an application, product or
 * subscription-update screen, each of the last three with an optional Url and its purchase. The
 * product variant also carries an optional User and a white-label flag.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

internal sealed interface PurchaseNavigation {

    object CloseNavigation : PurchaseNavigation

    data class ApplicationNavigation(
        val url: Url?,
        val purchase: ApplicationPurchase,
    ) : PurchaseNavigation {
        /**
         * Prints the shorter name Application instead of ApplicationNavigation; the other variants
         * shorten their names the same way.
         */
        override fun toString(): String = "Application(url=$url, purchase=$purchase)"
    }

    data class ProductNavigation(
        val url: Url?,
        val purchase: ProductPurchase,
        val user: User?,
        val whiteLabelEnabled: Boolean,
    ) : PurchaseNavigation {
        override fun toString(): String =
            "Product(url=$url, purchase=$purchase, user=$user, whiteLabelEnabled=$whiteLabelEnabled)"
    }

    data class UpdateSubscriptionNavigation(val url: Url?, val purchase: ProductPurchase) : PurchaseNavigation {
        override fun toString(): String = "UpdateSubscription(url=$url, purchase=$purchase)"
    }
}
