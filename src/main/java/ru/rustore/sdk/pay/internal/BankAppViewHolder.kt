/*
 * Binds a bank app to a list row by inflating the item layout, loading the app's logo with an
 * empty-logo placeholder, showing its name and passing row clicks to the supplied listener.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class BankAppViewHolder(
    viewGroup: ViewGroup,
    onClick: BankAppClickListener,
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_bank_app_item)) {
    /**
     * requireViewById throws if the inflated layout lacks the id, so a broken layout fails when
     * the holder is built, not later at bind.
     */
    val logoView: ImageView =
        itemView.requireViewById<ImageView>(R.id.bank_app_logo)
    val nameView: TextView =
        itemView.requireViewById<TextView>(R.id.bank_app_name)

    val onItemClick: (BankApp) -> Unit = onClick

    fun bind(bankApp: BankApp) {
        val logo = bankApp.logoUrl.value
        ImageLoader.load(
            imageView = logoView,
            imageUrl = logo,
            placeholder = R.drawable.sdk_pay_ic_empty_bank_logo,
        )

        nameView.text = bankApp.name.value

        // The click listener is set again on every bind, so a recycled row reports the bank app it
        // shows now and not the one it showed before.
        itemView.setOnClickListener { onItemClick(bankApp) }
    }
}
