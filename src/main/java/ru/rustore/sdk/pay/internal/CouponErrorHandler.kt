/*
 * Turns a coupon or bonus error into a user-visible message on a fragment's view. Each of the
 * eight handled error types maps to its own string resource. The text is read through the
 * fragment, and display happens only while the fragment has a view.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.R

internal class CouponErrorHandler(
    private val fragment: CouponFragment,
) : (CouponError) -> Unit {

    /**
     * Runs as a plain function of CouponError. If fragment.view is null, for example after the
     * fragment's view is destroyed, the let block is skipped and the error is dropped silently.
     */
    override fun invoke(error: CouponError) {
        // This when is a statement, so an error subtype not listed here matches no branch and
        // shows nothing. The selection, unselect and locked variants each have separate strings,
        // so a new variant needs its own branch.
        when (error) {
            is CouponSelectionError -> fragment.view?.let {
                it.showMessage(fragment.getString(R.string.sdk_pay_coupon_selection_error))
            }
            is CouponUnselectError -> fragment.view?.let {
                it.showMessage(fragment.getString(R.string.sdk_pay_coupon_unselect_error))
            }
            is CouponSelectLockedError -> fragment.view?.let {
                it.showMessage(fragment.getString(R.string.sdk_pay_coupon_select_locked_message))
            }
            is CouponUnselectLockedError -> fragment.view?.let {
                it.showMessage(fragment.getString(R.string.sdk_pay_coupon_unselect_locked_message))
            }
            is BonusesSelectionError -> fragment.view?.let {
                it.showMessage(fragment.getString(R.string.sdk_pay_bonuses_selection_error))
            }
            is BonusesUnselectError -> fragment.view?.let {
                it.showMessage(fragment.getString(R.string.sdk_pay_bonuses_unselect_error))
            }
            is BonusesSelectLockedError -> fragment.view?.let {
                it.showMessage(fragment.getString(R.string.sdk_pay_bonuses_select_locked_message))
            }
            is BonusesUnselectLockedError -> fragment.view?.let {
                it.showMessage(fragment.getString(R.string.sdk_pay_bonuses_unselect_locked_message))
            }
        }
    }
}
