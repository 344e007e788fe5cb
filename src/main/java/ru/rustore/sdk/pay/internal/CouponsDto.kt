/*
 * Immutable value grouping the available and selected coupon lists with a state string.
 */
package ru.rustore.sdk.pay.internal

internal data class CouponsDto(
    val available: List<AvailableCoupon>,
    val selected: List<SelectedCoupon>,
    val state: String
)
