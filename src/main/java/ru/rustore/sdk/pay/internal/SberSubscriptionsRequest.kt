/*
 * Singleton that builds the fixed Sber subscriptions API request, with no headers.
 */
package ru.rustore.sdk.pay.internal

internal object SberSubscriptionsRequest : () -> ApiRequest.SberSubscriptions {

    override fun invoke() = ApiRequest.SberSubscriptions(
        path = "v1/monetization/api/sber-subscriptions",
        headers = mapOf(),
    )
}
