/*
 * Builds the two adapter delegates for a list of BanksBySectionContract entries using the
 * AdapterDelegates view-binding DSL. The section delegate takes Item entries. On bind it sets the
 * section title and installs a nested BanksSectionAdapter holding that section's banks, and it
 * passes the selection callback down. The item delegate takes Empty entries, inflates the bank
 * item layout and binds no data. Small private objects supply the inflater and the binding
 * factories to both DSL calls.
 */
package banks

import android.view.LayoutInflater
import android.view.ViewGroup
import app.banks.list.BanksSectionAdapter
import com.yandex.pay.inapps.core.widgets.banks.BanksBySectionContract
import com.yandex.pay.inapps.core.widgets.banks.item.BankItemContract
import databinding.BanksItemBinding
import databinding.BanksSectionBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

/**
 * Adapter delegates for the banks-by-section list.
 */
object BanksDelegates {

    fun createSectionDelegate(
        onBankSelected: (BankItemContract.Item.Id) -> Unit,
    ): AdapterDelegate<List<BanksBySectionContract>> = adapterDelegateViewBinding<BanksBySectionContract, BanksBySectionContract, BanksSectionBinding>(
        SectionBindingInflater::inflateSectionBinding,
        { item, _, _ -> item is BanksBySectionContract.Item },
        ParentInflaterProvider::inflaterFrom,
        {
            // Binds the section title and fills the nested banks list.
            bind {
                // The cast holds because the binding was created by this delegate's own section
                // inflater.
                val itemBinding = binding as BanksSectionBinding
                // A fresh nested adapter is built on every bind, so rebinding a recycled holder
                // replaces the previous section's adapter, while all sections share the one
                // selection callback.
                val adapter = BanksSectionAdapter(onBankSelected)
                (item as BanksBySectionContract.Item).let { section ->
                    itemBinding.title.text = section.sectionTitle
                    adapter.submitList(section.banksList)
                    itemBinding.banks.adapter = adapter
                }
            }
        },
    )

    fun createItemDelegate(): AdapterDelegate<List<BanksBySectionContract>> = adapterDelegateViewBinding<BanksBySectionContract, BanksBySectionContract, BanksItemBinding>(
        ItemBindingInflater::inflateItemBinding,
        { item, _, _ -> item is BanksBySectionContract.Empty },
        ItemParentInflaterProvider::inflaterFrom,
        ItemDelegateInit::bindItem,
    )

    private object SectionBindingInflater {
        fun inflateSectionBinding(layoutInflater: LayoutInflater, parent: ViewGroup): BanksSectionBinding {
            // RecyclerView attaches the holder's view itself, so inflating with attachToParent
            // true would give the view a parent too early.
            return BanksSectionBinding.inflate(layoutInflater, parent, false)
        }
    }

    private object ParentInflaterProvider {
        fun inflaterFrom(parent: ViewGroup): LayoutInflater = LayoutInflater.from(parent.context)
    }

    private object ItemBindingInflater {
        fun inflateItemBinding(layoutInflater: LayoutInflater, parent: ViewGroup): BanksItemBinding {
            return BanksItemBinding.inflate(layoutInflater, parent, false)
        }
    }

    private object ItemDelegateInit {
        fun bindItem(holder: AdapterDelegateViewBindingViewHolder<*, *>) {
            // The bind block ignores the payload list, so these rows show only what the layout
            // defines.
            holder.bind(NoOpSectionListHandler::ignoreList)
        }

        private object NoOpSectionListHandler {
            fun ignoreList(@Suppress("UNUSED_PARAMETER") items: List<Any>) = Unit
        }
    }

    private object ItemParentInflaterProvider {
        fun inflaterFrom(parent: ViewGroup): LayoutInflater = LayoutInflater.from(parent.context)
    }
}
