/*
 * Binds a UserSbpToken holder. The root view receives SbpFlow states and the bank name comes from
 * the token. The logo view is made visible, and the bank logo loads from logoUrl with a default
 * bank logo as errorRes. Clicks forward the holder's item.
 */
package app.carousel

import android.view.View
import com.yandex.pay.inapps.base.R
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.SbpItemBinding
import dsl.AdapterViewHolder
import kotlinx.coroutines.flow.StateFlow
import ui.utils.loadImageWithCallback

internal class SbpItemBinder(
    private val holder: AdapterViewHolder<SbpItemBinding>,
    private val selectedItemFlow: StateFlow<CarouselItem?>,
    private val listItemClickHandler: (CarouselItem) -> Unit
) : (List<@JvmSuppressWildcards Any>) -> Unit {

    override fun invoke(p1: List<Any>) {
        bindSbpItem(p1)
    }

    private fun bindSbpItem(it: List<Any>) {
        holder.binding.root.bindStates(SbpFlow(selectedItemFlow, holder))
        holder.binding.sbpItem.bankName.text =
            (holder.item as CarouselItem.PaymentMethod.UserSbpToken).bankName
        // Visibility is set on every bind rather than left to the layout, so a reused holder does
        // not keep an earlier value.
        holder.binding.sbpItem.imageLogo.visibility = View.VISIBLE
        // The casts hold because sbpSelectableDelegate binds this class only for UserSbpToken
        // items.
        holder.binding.sbpItem.bankLogo.loadImageWithCallback(
            data = (holder.item as CarouselItem.PaymentMethod.UserSbpToken).logoUrl,
            errorRes = R.drawable.ypay_default_bank_logo
        )
        holder.binding.root.setOnClickListener { listItemClickHandler(holder.item) }
    }
}
