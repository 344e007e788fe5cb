package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.SbpItemBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.FlowCollector

/** Turns each selected item into a view state that is checked when it is this holder's item. */
internal class SbpCollector(
    private val collector: FlowCollector<PaymentMethodSelectableView.State>,
    private val holder: AdapterViewHolder<SbpItemBinding>,
) : FlowCollector<CarouselItem?> {

    /**
     * The background is read from the UserSbpToken on every selection change. Checked compares by
     * equals against holder.item.
     */
    override suspend fun emit(value: CarouselItem?) {
        collector.emit(
            PaymentMethodSelectableView.State(
                background = (holder.item as CarouselItem.PaymentMethod.UserSbpToken).background,
                selected = value == holder.item
            )
        )
    }
}
