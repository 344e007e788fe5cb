/*
 * Feeds carousel rows from lists of CarouselItem, which AsyncListDifferDelegationAdapter diffs off
 * the main thread and six adapter delegates render. Every delegate gets the same click handler,
 * and all but cardDelegate also get the shared selectedItemFlow. CarouselDiffCallback decides
 * which old and new items are the same entry and whether a kept entry needs rebinding.
 */
package app.carousel

import androidx.recyclerview.widget.DiffUtil
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem.PaymentMethod
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem.PaymentMethod.Card
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import kotlinx.coroutines.flow.StateFlow

internal class CarouselAdapter(
    listItemClickHandler: (CarouselItem) -> Unit,
    selectedItemFlow: StateFlow<CarouselItem?>,
) : AsyncListDifferDelegationAdapter<CarouselItem>(
    CarouselDiffCallback(),
    cardDelegate(listItemClickHandler),
    cardSelectableDelegate(listItemClickHandler, selectedItemFlow),
    paymentMethodSelectableDelegate(listItemClickHandler, selectedItemFlow),
    paymentMethodDelegate(listItemClickHandler, selectedItemFlow),
    sbpSelectableDelegate(listItemClickHandler, selectedItemFlow),
    cardSelectableItemDelegate(listItemClickHandler, selectedItemFlow),
) {

    private class CarouselDiffCallback : DiffUtil.ItemCallback<CarouselItem>() {
        /**
         * Items of different classes never match. The four marker types match any instance of
         * their own class, and a PayCard matches by id alone. Every other item, such as a
         * UserCard, must be equal as a whole, so a UserCard whose fields change is treated as
         * removed and re-added rather than updated.
         */
        override fun areItemsTheSame(oldItem: CarouselItem, newItem: CarouselItem): Boolean =
            oldItem::class == newItem::class && when {
                oldItem is CarouselItem.EmptyItem && newItem is CarouselItem.EmptyItem -> true
                oldItem is PaymentMethod.AddCardItem && newItem is PaymentMethod.AddCardItem -> true
                oldItem is PaymentMethod.SbpItem && newItem is PaymentMethod.SbpItem -> true
                oldItem is PaymentMethod.UserSbpToken && newItem is PaymentMethod.UserSbpToken -> true
                oldItem is Card.PayCard && newItem is Card.PayCard -> oldItem.id == newItem.id
                else -> oldItem == newItem
            }

        /**
         * This is called only for pairs that areItemsTheSame accepted. The four marker types never
         * report changed content, so they are never rebound. Cards and other items are rebound
         * whenever equals differs, for example a PayCard with the same id but new fields.
         */
        override fun areContentsTheSame(oldItem: CarouselItem, newItem: CarouselItem): Boolean = when {
            oldItem is CarouselItem.EmptyItem && newItem is CarouselItem.EmptyItem -> true
            oldItem is PaymentMethod.AddCardItem && newItem is PaymentMethod.AddCardItem -> true
            oldItem is PaymentMethod.SbpItem && newItem is PaymentMethod.SbpItem -> true
            oldItem is PaymentMethod.UserSbpToken && newItem is PaymentMethod.UserSbpToken -> true
            oldItem is Card.UserCard && newItem is Card.UserCard -> oldItem == newItem
            oldItem is Card.PayCard && newItem is Card.PayCard -> oldItem == newItem
            else -> oldItem == newItem
        }
    }
}
