/*
 * Returns the same pay sheet result, fixed at construction, on every call.
 */
package ru.rustore.sdk.pay.internal

internal class ResultSupplier(
    private val result: PaySheetActions.Result
) : () -> PaySheetActions.Result {

    override fun invoke() = result
}
