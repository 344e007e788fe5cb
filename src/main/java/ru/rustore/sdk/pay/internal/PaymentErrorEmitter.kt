/*
 * Forwards each PaymentError it receives to the view model's errorEvent.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentErrorEmitter(
    private val viewModel: DiscountViewModel
) : (PaymentError) -> Unit {

    override fun invoke(error: PaymentError) {
        viewModel.errorEvent.emit(error)
    }
}
