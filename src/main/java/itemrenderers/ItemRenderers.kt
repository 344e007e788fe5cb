package itemrenderers

import android.view.LayoutInflater
import app.binding.FrameLayoutBinding
import app.binding.ShimmerBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.pay.inapps.presentation.features.paymentflow.result.adapter.PaymentResultItem

/**
 * The placeholder row shown while the screen's content is not there yet (the empty item).
 */
internal fun loadingRenderer(): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<PaymentResultItem.EmptyItem, Any, ShimmerBinding>(
        { inflater, root -> ShimmerBinding.inflate(inflater, root, false) },
        { item, _, _ -> item is PaymentResultItem.EmptyItem },
        { parent -> LayoutInflater.from(parent.context) }
    ) {
        bind { }
    }
}

/**
 * A blank row for any item that the renderers before it in the adapter do not draw.
 */
internal fun emptyRenderer(): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<Any, Any, FrameLayoutBinding>(
        { inflater, root -> FrameLayoutBinding.inflate(inflater, root, false) },
        { _, _, _ -> true },
        { parent -> LayoutInflater.from(parent.context) }
    ) {
        bind { }
    }
}
