/*
 * Builds a list adapter delegate for bank Item rows: each bind shows the bank name, loads the logo
 * or a default icon id when logoUrl is null, and sends the row's bankMemberId to the caller's
 * handler on tap.
 */
package app.banks.ui

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.pay.inapps.core.widgets.banks.item.BankItemContract.Item
import app.resourceids.IconIds
import databinding.YpayItemBankBinding
import ui.utils.loadImage

fun createBankDelegate(cardSelectionHandler: (Item.Id) -> Unit): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<Item, Any, YpayItemBankBinding>(
        ViewBindingInflater::inflate,
    ) {
        bind {
            // The listener is set again on every bind, so a recycled row reports the item it now
            // shows.
            binding.container.setOnClickListener {
                cardSelectionHandler.invoke(
                    item.bankMemberId
                )
            }
            binding.title.text = item.bankName
            binding.ypayItemBankLogo.loadImage(item.logoUrl ?: IconIds.defaultBankLogo)
        }
    }
}
