package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.CardSelectableBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.FlowCollector

/** Turns each selected item into a view state that is checked when it is this holder's item. */
internal class SelectableCardCollector(
    private val collector: FlowCollector<PaymentMethodSelectableView.State>,
    private val holder: AdapterViewHolder<CardSelectableBinding>
) : FlowCollector<CarouselItem?> {

    /**
     * Compares with equals, so an equal but distinct instance also checks this card. When fed by
     * selectedItemFlow, the first call carries the current selection.
     */
    override suspend fun emit(value: CarouselItem?) {
        collector.emit(
            PaymentMethodSelectableView.State(
                background = (holder.item as CarouselItem.PaymentMethod.Card.UserCard).background,
                selected = value == holder.item
            )
        )
    }
}
