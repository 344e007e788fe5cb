/*
 * RecyclerView row showing one SBP binding as a bank logo, bank name, payment system logo and a
 * selection marker. Views are looked up once at creation; bind then fills them for the current
 * item and selection state and wires the tap to the supplied callback. Because rows are recycled,
 * bind sets every view state each time instead of relying on earlier values.
 */
package ru.rustore.sdk.pay.internal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import ru.rustore.sdk.pay.R

internal class SbpBindingViewHolder(
    viewGroup: ViewGroup,
    val onClick: (PaymentMethod) -> Unit
) : RecyclerView.ViewHolder(
    viewGroup.inflate(R.layout.sdk_pay_sbp_binding_item)
) {

    /**
     * requireViewById throws if the inflated layout lacks the id, so a missing view fails at
     * creation rather than on bind.
     */
    val bankLogo: ImageView = itemView.requireViewById(R.id.bank_logo)
    val bankInfo: TextView = itemView.requireViewById(R.id.bank_info)
    val paymentSystemLogo: ImageView = itemView.requireViewById(R.id.payment_system_logo)
    val selectionMarker: ImageView = itemView.requireViewById(R.id.selection_marker)

    fun bind(sbpBinding: PaymentMethod.SbpBinding, isSelected: Boolean) {
        // The bank logo gets a placeholder drawable; the payment system logo below is loaded
        // without one.
        ImageLoader.load(
            imageView = bankLogo,
            imageUrl = sbpBinding.bankLogo.value,
            placeholder = R.drawable.sdk_pay_ic_bank_logo
        )
        bankInfo.text = sbpBinding.bankName
        ImageLoader.load(paymentSystemLogo, sbpBinding.paymentSystemLogo.value)
        // Marker visibility and background are both set on every bind, so a recycled row never
        // keeps the previous item's selection look.
        selectionMarker.isVisible = isSelected
        itemView.background = ContextCompat.getDrawable(
            itemView.context,
            when (isSelected) {
                true -> R.drawable.sdk_pay_selected_payment_method_item_background
                false -> R.drawable.sdk_pay_payment_method_item_background
            }
        )
        // The listener is replaced on each bind so a tap reports the binding now shown, not one
        // from an earlier position.
        itemView.setOnClickListener { onItemClick(this, sbpBinding, it) }
    }

    private companion object {
        fun onItemClick(
            holder: SbpBindingViewHolder,
            sbpBinding: PaymentMethod.SbpBinding,
            it: View
        ) {
            holder.onClick(sbpBinding)
        }
    }

}
