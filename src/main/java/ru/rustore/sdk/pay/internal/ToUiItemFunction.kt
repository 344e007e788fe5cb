/*
 * Function object that turns an active payment method into its UI item through
 * mapActivePaymentMethodToUiItem.
 */
package ru.rustore.sdk.pay.internal

object ToUiItemFunction : (ActivePaymentMethod) -> Any? {

    override fun invoke(
        it: ActivePaymentMethod,
    ): Any? = it.mapActivePaymentMethodToUiItem()
}
