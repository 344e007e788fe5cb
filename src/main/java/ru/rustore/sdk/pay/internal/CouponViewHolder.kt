/*
 * Shows one coupon as a RecyclerView row. bind fills in the nominal and interval text, swaps the
 * row background by selection state, syncs the switch and wires it to the toggle callback, then
 * tints the icon and its backing by the coupon's segment. Views are looked up once per holder, so
 * bind can run many times as rows are recycled. Each call must therefore reset every piece of
 * state it touches.
 */
package ru.rustore.sdk.pay.internal

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.view.SdkPaySwitchView

/**
 * The row view comes from inflating the coupon item layout into the parent. onToggleChanged gets
 * the bound coupon whenever the switch reports a change.
 */
internal class CouponViewHolder(
    viewGroup: ViewGroup,
    private val onToggleChanged: ToggleChangedListener,
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_coupon_item)) {

    /**
     * requireViewById throws at construction if the layout lacks any of these ids, so a layout
     * edit that drops one fails here.
     */
    private val iconBackground = itemView.requireViewById<View>(R.id.sdk_pay_coupon_icon_bg)
    private val icon = itemView.requireViewById<ImageView>(R.id.sdk_pay_coupon_icon)
    private val nominal = itemView.requireViewById<TextView>(R.id.sdk_pay_coupon_item_nominal)
    private val interval = itemView.requireViewById<TextView>(R.id.sdk_pay_coupon_item_interval)
    private val switchView = itemView.requireViewById<SdkPaySwitchView>(R.id.sdk_pay_coupon_item_switch)

    fun bind(coupon: CouponItem) {
        nominal.text = coupon.nominal
        interval.text = coupon.interval

        // Both branches set a background, so a recycled row that showed a selected coupon gets the
        // plain drawable back when rebound to an unselected one.
        itemView.background =
            ContextCompat.getDrawable(
                itemView.context,
                if (coupon.isSelected) {
                    R.drawable.sdk_pay_coupon_list_item_selected_background
                } else {
                    R.drawable.sdk_pay_coupon_list_item_background
                },
            )

        // Dropping the old listener before setChecked keeps the callback captured by an earlier
        // bind from being called for this state change.
        switchView.setListener(null)
        switchView.setChecked(coupon.isSelected)

        // isChecked is ignored: the callback gets the coupon as it was at bind time, and the
        // receiver decides the new selection.
        switchView.setListener { isChecked ->
            onToggleChanged.invoke(coupon)
        }

        val segment = coupon.segment
        // Each branch hands a theme attribute and a light color resource to resolve, then passes
        // the result to ContextCompat.getColor. The when covers every Segment, so a new enum value
        // will not compile until it is mapped here.
        val iconColor = when (segment) {
            Segment.SMART -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_purple,
                        R.color.sdk_pay_rainbow_purple_light
                    )
                )
            }

            Segment.SMART_PAY -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_violet,
                        R.color.sdk_pay_rainbow_violet_light
                    )
                )
            }

            Segment.SMART_TOGETHER -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_raspberry_pink,
                        R.color.sdk_pay_rainbow_raspberry_pink_light
                    )
                )
            }

            Segment.SMART_CASH -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_green,
                        R.color.sdk_pay_rainbow_green_light
                    )
                )
            }

            // These five segments reuse the SMART purple, so a SMART_TRAVEL coupon looks the same
            // as a SMART one.
            Segment.UNDEFINED,
            Segment.SMART_TRAVEL,
            Segment.SMART_AUTO,
            Segment.SMART_HEALTH,
            Segment.SMART_TECH -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_purple,
                        R.color.sdk_pay_rainbow_purple_light
                    )
                )
            }
        }
        // SRC_IN keeps the icon's shape and alpha but paints it entirely in iconColor.
        icon.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)

        // Mirrors the icon mapping with the subdued variants, so each segment's backing is the
        // muted shade of its icon color.
        val backgroundColor = when (segment) {
            Segment.SMART -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_purple_subdued,
                        R.color.sdk_pay_rainbow_purple_subdued_light
                    )
                )
            }

            Segment.SMART_PAY -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_violet_subdued,
                        R.color.sdk_pay_rainbow_violet_subdued_light
                    )
                )
            }

            Segment.SMART_TOGETHER -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_raspberry_pink_subdued,
                        R.color.sdk_pay_rainbow_raspberry_pink_subdued_light
                    )
                )
            }

            Segment.SMART_CASH -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_green_subdued,
                        R.color.sdk_pay_rainbow_green_subdued_light
                    )
                )
            }

            Segment.UNDEFINED,
            Segment.SMART_TRAVEL,
            Segment.SMART_AUTO,
            Segment.SMART_HEALTH,
            Segment.SMART_TECH -> {
                ContextCompat.getColor(
                    itemView.context,
                    itemView.context.resolve(
                        R.attr.sdk_pay_rainbow_purple_subdued,
                        R.color.sdk_pay_rainbow_purple_subdued_light
                    )
                )
            }
        }
        // The safe call skips tinting when the backing view has no background drawable.
        iconBackground.background?.setTint(backgroundColor)
    }
}
