package ru.rustore.sdk.pay.internal

/**
 * Function object that returns the same anonymous pay-sheet action on every call.
 */
internal class ConstantProvider(
    private val value: PaySheetAction.Anonymous
) : () -> PaySheetAction.Anonymous {

    override fun invoke(): PaySheetAction.Anonymous = value
}
