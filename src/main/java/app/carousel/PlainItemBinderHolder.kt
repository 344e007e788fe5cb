/*
 * Binds an empty carousel item by rendering a single state once per bind. That state uses the
 * theme's empty-item drawable as its background and is never selected. This binder subscribes to
 * no flow, so later selection changes leave the view as rendered.
 */
package app.carousel

import com.yandex.pay.inapps.base.R
import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.Background
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.PlainItemBinding
import dsl.AdapterViewHolder
import ui.utils.getThemeDrawable

internal class PlainItemBinderHolder(
    private val holder: AdapterViewHolder<PlainItemBinding>,
    private val listItemClickHandler: (CarouselItem) -> Unit
) : (List<@JvmSuppressWildcards Any>) -> Unit {

    override fun invoke(p1: List<Any>) {
        bindPlainItem(p1)
    }

    private fun bindPlainItem(it: List<Any>) {
        // When getThemeDrawable returns null, the background falls back to Background.Default.
        holder.binding.root.render(
            PaymentMethodSelectableView.State(
                background = holder.context.getThemeDrawable(R.drawable.ypay_carousel_empty_item_background)?.let { Background.CustomBackground.DrawableBackground(it) }
                    ?: Background.Default,
                selected = false
            )
        )
        // The handler receives the EmptyItem itself, read from the holder at click time, even
        // though this item is never shown as selected.
        holder.binding.root.setOnClickListener { listItemClickHandler(holder.item) }
    }
}
