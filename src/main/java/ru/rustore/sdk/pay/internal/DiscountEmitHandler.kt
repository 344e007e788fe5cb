/*
 * Function object that forwards each Discount it is given into the owner's discount flow.
 */
package ru.rustore.sdk.pay.internal

internal class DiscountEmitHandler(
    private val owner: DiscountOwner
) : (Discount) -> Unit {

    override fun invoke(discount: Discount) {
        owner.discountFlowHolder.discountFlow.emit(discount)
    }
}
