/*
 * Returns each pay sheet action unchanged, as an identity function.
 */
package ru.rustore.sdk.pay.internal

private object IdentityMapper : (PaySheetActions.PaySheetAction) -> PaySheetActions.PaySheetAction {
    override fun invoke(action: PaySheetActions.PaySheetAction) = action
}
