/*
 * Turns the selection flow into states for one UserSbpToken holder through SbpCollector. Each
 * state keeps the token's own background and is checked only when the selected item equals the
 * holder's item.
 */
package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.SbpItemBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SbpFlow(
    private val upstream: Flow<CarouselItem?>,
    private val holder: AdapterViewHolder<SbpItemBinding>,
) : Flow<PaymentMethodSelectableView.State> {

    override suspend fun collect(collector: FlowCollector<PaymentMethodSelectableView.State>) {
        upstream.collect(SbpCollector(collector, holder))
    }
}
