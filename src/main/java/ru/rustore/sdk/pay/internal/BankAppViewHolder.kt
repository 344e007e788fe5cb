package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

/**
 * Inflates its own item layout into the given parent's context.
 */
internal class BankAppViewHolder(
    viewGroup: ViewGroup,
    onClick: BankAppClickListener,
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_bank_app_item)) {
    val logoView: ImageView =
        itemView.findViewById<ImageView>(R.id.bank_app_logo)
    val nameView: TextView =
        itemView.findViewById<TextView>(R.id.bank_app_name)

    val onItemClick: (BankApp) -> Unit = onClick

    fun bind(bankApp: BankApp) {
        val logo = bankApp.logo.value
        ImageLoader.load(
            logoView,
            logo,
            placeholder = R.drawable.sdk_pay_ic_empty_bank_logo,
        )

        nameView.text = bankApp.app.name

        // The listener is replaced on every bind, so a recycled holder reports its current bank
        // app.
        itemView.setOnClickListener { onItemClick(bankApp) }
    }
}
