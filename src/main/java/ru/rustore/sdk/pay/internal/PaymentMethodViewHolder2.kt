/*
 * RecyclerView holder for a payment method row that inflates the sdk_pay_payment_method_sbp_item
 * layout and shows selection through the row background.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class PaymentMethodViewHolder2(
    viewGroup: ViewGroup,
    val onClick: (PaymentMethod) -> Unit
) : RecyclerView.ViewHolder(
    viewGroup.inflate(R.layout.sdk_pay_payment_method_sbp_item)
) {

    /**
     * Sets the click listener again on each bind so a recycled view reports the method it now
     * shows. The background is chosen on every call, so a row that was selected before is reset
     * when it no longer is.
     */
    fun bind(method: PaymentMethod.PaymentMethodItem, isSelected: Boolean) {
        itemView.setOnClickListener { onClick(method) }
        val backgroundRes = if (isSelected) {
            R.drawable.sdk_pay_selected_payment_method_background
        } else {
            R.drawable.sdk_pay_payment_method_background
        }
        itemView.background = ContextCompat.getDrawable(itemView.context, backgroundRes)
    }

}
