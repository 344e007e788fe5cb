/*
 * Adapts a DiscountViewModel into a plain function that emits each DiscountError to the view
 * model's errors.
 */
package ru.rustore.sdk.pay.internal

internal class DiscountErrorForwarder constructor(
    private val viewModel: DiscountViewModel
) : (DiscountError) -> Unit {

    override fun invoke(error: DiscountError) {
        viewModel.errors.emit(error)
    }
}
