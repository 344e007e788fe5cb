package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.Background
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.PaymentSelectableBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.FlowCollector

/** Turns each selected item into a view state that is checked when it is this holder's item. */
internal class SelectablePaymentCollector(
    private val collector: FlowCollector<PaymentMethodSelectableView.State>,
    private val holder: AdapterViewHolder<PaymentSelectableBinding>
) : FlowCollector<CarouselItem?> {

    /**
     * The background is always Empty. Checked is true when the item equals holder.item, so any
     * item type is accepted.
     */
    override suspend fun emit(value: CarouselItem?) {
        collector.emit(PaymentMethodSelectableView.State(
            background = Background.Default,
            selected = value == holder.item))
    }
}
