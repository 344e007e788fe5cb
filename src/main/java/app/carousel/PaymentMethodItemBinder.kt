/*
 * Binds an add-card holder by giving its root view PaymentMethodFlow states and a click listener.
 * No text or image is set per item.
 */
package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.PaymentMethodBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.StateFlow

internal class PaymentMethodItemBinder(
    private val holder: AdapterViewHolder<PaymentMethodBinding>,
    private val selectedItemFlow: StateFlow<CarouselItem?>,
    private val listItemClickHandler: (CarouselItem) -> Unit
) : (List<@JvmSuppressWildcards Any>) -> Unit {

    override fun invoke(p1: List<Any>) {
        bindPaymentMethod(p1)
    }

    private fun bindPaymentMethod(it: List<Any>) {
        holder.binding.root.bindStates(PaymentMethodFlow(selectedItemFlow, holder))
        // The handler gets holder.item as it is when the click happens, so a reused holder reports
        // its current item.
        holder.binding.root.setOnClickListener { listItemClickHandler(holder.item) }
    }
}
