package com.yandex.pay.inapps.base.presentation.views.cardbinding.contract

/**
 * An expiry date as typed: month and two-digit year once four digits are there, otherwise
 * Incomplete. Whether the month exists and the date has not passed is checked separately.
 */
internal sealed interface ExpiryDate {
    data class Valid(val month: Int, val year: Int) : ExpiryDate

    object Incomplete : ExpiryDate
}
