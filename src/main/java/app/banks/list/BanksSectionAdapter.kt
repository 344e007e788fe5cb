/*
 * Shows bank items in a list through a single delegate that reports a tapped bank's id to
 * onBankSelected. A diff callback decides which rows changed between list updates.
 */
package app.banks.list

import androidx.recyclerview.widget.DiffUtil
import app.adapters.DelegatingAdapter
import app.banks.ui.createBankDelegate
import com.yandex.pay.inapps.core.widgets.banks.item.BankItemContract

class BanksSectionAdapter(
    onBankSelected: (BankItemContract.Item.Id) -> Unit,
) : DelegatingAdapter(
    arrayOf(
        createBankDelegate(onBankSelected),
    ),
    BankItemDiffCallback(),
) {

    private class BankItemDiffCallback : DiffUtil.ItemCallback<BankItemContract>() {

        override fun areItemsTheSame(
            oldItem: BankItemContract,
            newItem: BankItemContract,
        ): Boolean {
            // Only two Items with equal bankMemberId count as the same row, so any entry that is
            // not an Item is never matched and is redrawn as a remove plus insert.
            return oldItem is BankItemContract.Item && newItem is BankItemContract.Item &&
                oldItem.bankMemberId == newItem.bankMemberId
        }

        override fun areContentsTheSame(
            oldItem: BankItemContract,
            newItem: BankItemContract,
        ): Boolean {
            val oldBankItem = oldItem as? BankItemContract.Item
            val newBankItem = newItem as? BankItemContract.Item

            // Contents are compared by bankMemberId alone, so two non-Item entries give null ==
            // null and count as unchanged.
            return oldBankItem?.bankMemberId == newBankItem?.bankMemberId
        }
    }
}
