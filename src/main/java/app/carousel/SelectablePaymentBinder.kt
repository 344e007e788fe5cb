/*
 * Binds an SbpItem holder with SelectablePaymentFlow states and a click listener. Nothing else in
 * the layout is set per item.
 */
package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.PaymentSelectableBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.StateFlow

internal class SelectablePaymentBinder(
    private val holder: AdapterViewHolder<PaymentSelectableBinding>,
    private val selectedItemFlow: StateFlow<CarouselItem?>,
    private val listItemClickHandler: (CarouselItem) -> Unit
) : (List<@JvmSuppressWildcards Any>) -> Unit {

    override fun invoke(p1: List<Any>) {
        bindSelectablePayment(p1)
    }

    private fun bindSelectablePayment(it: List<Any>) {
        holder.binding.root.bindStates(SelectablePaymentFlow(selectedItemFlow, holder))
        // The handler reads holder.item when the click happens, so after rebinding it gets the
        // holder's current item.
        holder.binding.root.setOnClickListener { listItemClickHandler(holder.item) }
    }
}
