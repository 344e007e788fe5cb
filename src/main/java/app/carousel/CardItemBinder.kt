/*
 * Binds a PayCard holder. Its root view gets CardFlow states built from the selection flow, and
 * the card info text comes from the item.
 */
package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.CardItemBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.StateFlow

internal class CardItemBinder(
    private val holder: AdapterViewHolder<CardItemBinding>,
    private val selectedItemFlow: StateFlow<CarouselItem?>,
    private val listItemClickHandler: (CarouselItem) -> Unit
) : (List<@JvmSuppressWildcards Any>) -> Unit {

    override fun invoke(p1: List<Any>) {
        bindCardItem(p1)
    }

    private fun bindCardItem(it: List<Any>) {
        holder.binding.root.bindStates(CardFlow(selectedItemFlow, holder))
        // The cast holds because cardSelectableItemDelegate matches only PayCard items.
        holder.binding.cardItem.cardInfo.text =
            (holder.item as CarouselItem.PaymentMethod.Card.PayCard).cardInfo
        // The listener reads holder.item when the click happens, so a rebound holder reports its
        // current item.
        holder.binding.root.setOnClickListener { listItemClickHandler(holder.item) }
    }
}
