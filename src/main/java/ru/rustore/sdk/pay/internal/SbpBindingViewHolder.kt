package ru.rustore.sdk.pay.internal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import ru.rustore.sdk.pay.R

/**
 * Row for one SBP binding; a click reports that binding through onClick.
 */
class SbpBindingViewHolder(
    viewGroup: ViewGroup,
    val onClick: (ActivePaymentMethod) -> Unit
) : RecyclerView.ViewHolder(
    viewGroup.inflate(R.layout.sdk_pay_sbp_binding_item)
) {

    val bankLogo: ImageView = itemView.findViewById(R.id.bank_logo)
    val bankInfo: TextView = itemView.findViewById(R.id.bank_info)
    val paymentSystemLogo: ImageView = itemView.findViewById(R.id.payment_system_logo)
    val selectionMarker: ImageView = itemView.findViewById(R.id.selection_marker)

    fun bind(sbpBinding: ActivePaymentMethod.SbpBinding, isSelected: Boolean) {
        // The bank logo falls back to a placeholder drawable; the payment system logo gets none.
        bankLogo.setImageSource(
            imageSource = sbpBinding.bankLogo.value,
            placeholder = R.drawable.sdk_pay_ic_bank_logo
        )
        bankInfo.text = sbpBinding.bankInfo.text
        paymentSystemLogo.setImageSource(sbpBinding.paymentSystemLogo.value)
        selectionMarker.isVisible = isSelected
        // The marker and background are both set on every bind, so a recycled row never keeps an
        // earlier selection.
        itemView.background = ContextCompat.getDrawable(
            itemView.context,
            when (isSelected) {
                true -> R.drawable.sdk_pay_selected_payment_method_item_background
                false -> R.drawable.sdk_pay_payment_method_item_background
            }
        )
        // The listener is replaced on each bind, so it always reports the binding most recently
        // bound here.
        itemView.setOnClickListener { onItemClick(this, sbpBinding, it) }
    }

    private companion object {
        fun onItemClick(
            holder: SbpBindingViewHolder,
            sbpBinding: ActivePaymentMethod.SbpBinding,
            it: View
        ) {
            holder.onClick(sbpBinding)
        }
    }

}
