/*
 * Binds a UserCard holder. The root view gets SelectableCardFlow states, and the bank logo loads
 * from the card's logoUrl with the default bank logo as errorRes. The bank name and card info are
 * filled in from the same item.
 */
package app.carousel

import com.yandex.pay.inapps.base.R
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.CardSelectableBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.StateFlow
import ui.utils.loadImageWithCallback

internal class SelectableCardBinder(
    private val holder: AdapterViewHolder<CardSelectableBinding>,
    private val selectedItemFlow: StateFlow<CarouselItem?>,
    private val listItemClickHandler: (CarouselItem) -> Unit
) : (List<@JvmSuppressWildcards Any>) -> Unit {

    override fun invoke(p1: List<Any>) {
        bindSelectableCard(p1)
    }

    private fun bindSelectableCard(it: List<Any>) {
        holder.binding.root.bindStates(SelectableCardFlow(selectedItemFlow, holder))
        // Each cast to UserCard holds because cardSelectableDelegate matches only UserCard items.
        holder.binding.cardItem.bankLogo.loadImageWithCallback(
            data = (holder.item as CarouselItem.PaymentMethod.Card.UserCard).logoUrl,
            errorRes = R.drawable.ypay_default_bank_logo
        )
        holder.binding.cardItem.bankName.text =
            (holder.item as CarouselItem.PaymentMethod.Card.UserCard).bankName
        holder.binding.cardItem.cardInfo.text =
            (holder.item as CarouselItem.PaymentMethod.Card.UserCard).cardInfo
        // The handler reads holder.item at click time, not at bind time.
        holder.binding.root.setOnClickListener { listItemClickHandler(holder.item) }
    }
}
