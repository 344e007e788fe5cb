/*
 * RecyclerView row for adding a new card: it inflates its own layout into the parent group and
 * runs the supplied callback whenever the row is tapped.
 */
package ru.rustore.sdk.pay.internal

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.rustore.sdk.pay.R

class NewCardViewHolder(
    viewGroup: ViewGroup,
    onClick: () -> Unit,
) : RecyclerView.ViewHolder(
    viewGroup.inflate(R.layout.sdk_pay_new_card_item)
) {

    init {
        // The listener is set once at creation because the callback depends on no bound data.
        itemView.setOnClickListener { onNewCardClick(onClick, it) }
    }

    private companion object {
        fun onNewCardClick(
            function: () -> Unit,
            view: View,
        ) = function()
    }
}
