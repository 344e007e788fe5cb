package ru.rustore.sdk.pay.internal

/** A coupon's row in the coupon list: its nominal and validity as shown, its segment, whether it is applied. */
internal data class CouponItem(
    val id: String,
    val nominal: String,
    val interval: String,
    val segment: Segment,
    val isSelected: Boolean,
)

/** The loyalty segment a coupon belongs to; the row's icon takes its colour. */
internal enum class Segment {
    UNDEFINED, SMART, SMART_PAY, SMART_TOGETHER, SMART_CASH, SMART_TRAVEL, SMART_AUTO, SMART_HEALTH, SMART_TECH,
}

/** Hears a coupon row's switch: the row's coupon as bound. */
internal typealias ToggleChangedListener = (CouponItem) -> Unit
