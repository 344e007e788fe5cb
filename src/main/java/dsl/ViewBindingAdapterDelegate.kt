package dsl

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem

/**
 * The view holder of a payment method carousel row (the served adapter-delegates DSL holder).
 */
internal typealias AdapterViewHolder<V> = AdapterDelegateViewBindingViewHolder<CarouselItem, V>

/**
 * A carousel row delegate on the served adapter-delegates DSL: [onBind] sets up each new holder.
 */
internal fun <V : ViewBinding> ViewBindingAdapterDelegate(
    inflate: (LayoutInflater, ViewGroup) -> V,
    isForViewType: (CarouselItem, List<CarouselItem>, Int) -> Boolean,
    onBind: (AdapterViewHolder<V>) -> Unit,
    createContext: (ViewGroup) -> LayoutInflater,
): AdapterDelegate<List<CarouselItem>> =
    adapterDelegateViewBinding<CarouselItem, CarouselItem, V>(inflate, isForViewType, createContext) {
        onBind(this)
    }

/** Runs [block] on each bind of the holder's item. */
internal fun AdapterViewHolder<*>.onBind(block: (List<Any>) -> Unit) = bind(block)
