package errorrenderers

import android.view.LayoutInflater
import android.view.View
import app.binding.ImageTextsBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.pay.inapps.presentation.features.paymentflow.result.adapter.PaymentResultItem

/**
 * The payment failure row: icon, title and subtitle from the resource ids the item carries
 * (a retryable failure is drawn the same way); a null id leaves its view empty.
 */
internal fun errorRenderer(): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<PaymentResultItem, Any, ImageTextsBinding>(
        { inflater, root -> ImageTextsBinding.inflate(inflater, root, false) },
        { item, _, _ -> item is PaymentResultItem.Error || item is PaymentResultItem.RepeatPayment },
        { parent -> LayoutInflater.from(parent.context) }
    ) {
        bind {
            val (titleId, subtitleId, imageId) = when (val row = item) {
                is PaymentResultItem.Error -> Triple(row.titleTextId, row.subtitleTextId, row.imageId)
                is PaymentResultItem.RepeatPayment -> Triple(row.titleTextId, row.subtitleTextId, row.imageId)
                PaymentResultItem.EmptyItem -> Triple(null, null, null)
            }
            binding.title.text = titleId?.let { getString(it) }
            binding.subtitle.text = subtitleId?.let { getString(it) }
            binding.icon.visibility = if (imageId != null) View.VISIBLE else View.GONE
            imageId?.let { binding.icon.setImageResource(it) }
        }
    }
}
