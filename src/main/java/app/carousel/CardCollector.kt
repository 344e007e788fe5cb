package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.CardItemBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.FlowCollector

/** Turns each selected item into a view state that is checked when it is this holder's item. */
internal class CardCollector(
    private val collector: FlowCollector<PaymentMethodSelectableView.State>,
    private val holder: AdapterViewHolder<CardItemBinding>
) : FlowCollector<CarouselItem?> {

    /**
     * The background is read from the PayCard on every selection change. Checked compares by
     * equals against holder.item.
     */
    override suspend fun emit(value: CarouselItem?) {
        collector.emit(
            PaymentMethodSelectableView.State(
                background = (holder.item as CarouselItem.PaymentMethod.Card.PayCard).background,
                selected = value == holder.item
            )
        )
    }
}
