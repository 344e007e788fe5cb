/*
 * Maps each selected item from upstream to a state for one UserCard holder through
 * SelectableCardCollector. Each state uses the card's own background and is checked only when the
 * selected item equals the holder's item.
 */
package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.CardSelectableBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SelectableCardFlow(
    private val upstream: Flow<CarouselItem?>,
    private val holder: AdapterViewHolder<CardSelectableBinding>,
) : Flow<PaymentMethodSelectableView.State> {

    override suspend fun collect(collector: FlowCollector<PaymentMethodSelectableView.State>) {
        upstream.collect(SelectableCardCollector(collector, holder))
    }
}
