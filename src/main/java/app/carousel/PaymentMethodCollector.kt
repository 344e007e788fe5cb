package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.Background
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.PaymentMethodBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.FlowCollector

/** Turns each selected item into a view state that is checked when it is this holder's item. */
internal class PaymentMethodCollector(
    private val collector: FlowCollector<PaymentMethodSelectableView.State>,
    private val holder: AdapterViewHolder<PaymentMethodBinding>,
) : FlowCollector<CarouselItem?> {

    /**
     * The background is always Empty and only checked varies. There is no cast here, so any item
     * type is accepted.
     */
    override suspend fun emit(value: CarouselItem?) {
        collector.emit(PaymentMethodSelectableView.State(
            background = Background.Default,
            selected = value == holder.item))
    }
}
