package adapters

import androidx.recyclerview.widget.DiffUtil
import banks.BanksDelegates
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.yandex.pay.inapps.core.widgets.banks.BanksBySectionContract
import com.yandex.pay.inapps.core.widgets.banks.item.BankItemContract

/**
 * The bank selection list: one row per titled section of banks, or the single loading row.
 */
internal class BanksBySectionAdapter(
    onBankSelected: (BankItemContract.Item.Id) -> Unit,
) : AsyncListDifferDelegationAdapter<BanksBySectionContract>(
    SectionDiffCallback(),
    BanksDelegates.createSectionDelegate(onBankSelected),
    BanksDelegates.createItemDelegate(),
) {

    fun submitList(list: List<BanksBySectionContract>) = setItems(list)

    /**
     * A section is the same row while its title stays; the loading row is always the same row.
     */
    private class SectionDiffCallback : DiffUtil.ItemCallback<BanksBySectionContract>() {
        override fun areItemsTheSame(oldItem: BanksBySectionContract, newItem: BanksBySectionContract): Boolean =
            oldItem == newItem ||
                (oldItem as? BanksBySectionContract.Item)?.sectionTitle == (newItem as? BanksBySectionContract.Item)?.sectionTitle

        override fun areContentsTheSame(oldItem: BanksBySectionContract, newItem: BanksBySectionContract): Boolean =
            oldItem == newItem
    }
}
