/*
 * Shows the new-card payment method row in a RecyclerView, reports taps through the onClick
 * callback and marks selection by swapping the row background.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class PaymentMethodViewHolder(
    parent: ViewGroup,
    private val onClick: (PaymentMethod) -> Unit
) : RecyclerView.ViewHolder(parent.inflate(R.layout.sdk_pay_payment_method_new_card_item)) {

    fun bind(item: PaymentMethod.NewCard, checked: Boolean) {
        // The listener is set again on every bind, so a recycled view reports the item it shows
        // now.
        itemView.setOnClickListener { onClick.invoke(item) }
        itemView.background = ContextCompat.getDrawable(
            itemView.context,
            if (checked) R.drawable.sdk_pay_selected_payment_method_background
            else R.drawable.sdk_pay_payment_method_background
        )
    }
}
