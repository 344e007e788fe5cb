/*
 * DiffUtil callback for CouponItem lists. Rows count as the same item when their ids match, and as
 * unchanged only when the items are equal.
 */
package ru.rustore.sdk.pay.internal

import androidx.recyclerview.widget.DiffUtil

internal class ItemDiffCallback(
) : DiffUtil.ItemCallback<CouponItem>(
) {
    override fun areContentsTheSame(oldItem: CouponItem, newItem: CouponItem): Boolean =
        oldItem == newItem


    override fun areItemsTheSame(oldItem: CouponItem, newItem: CouponItem): Boolean =
        oldItem.id == newItem.id
}
