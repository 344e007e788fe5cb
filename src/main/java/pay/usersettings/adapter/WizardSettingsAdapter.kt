/*
 * Shows wizard settings items through AsyncListDifferDelegationAdapter, which diffs each submitted
 * list in the background and renders entries with the single wizard item delegate. The id click
 * handler is forwarded to that delegate unchanged.
 */
package pay.usersettings.adapter

import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import androidx.recyclerview.widget.DiffUtil
import com.yandex.pay.inapps.base.presentation.features.usersettings.WizardSettingsItem

internal class WizardSettingsAdapter(
    listItemClickHandler: (id: WizardSettingsItem.ItemId) -> Unit,
) : AsyncListDifferDelegationAdapter<WizardSettingsItem>(
    DiffCallback(),
    createWizardItemDelegate(listItemClickHandler),
) {

    private class DiffCallback : DiffUtil.ItemCallback<WizardSettingsItem>() {

        override fun areItemsTheSame(oldItem: WizardSettingsItem, newItem: WizardSettingsItem): Boolean =
            isSameItem(oldItem, newItem)

        override fun areContentsTheSame(oldItem: WizardSettingsItem, newItem: WizardSettingsItem): Boolean =
            isSameContent(oldItem, newItem)

        private fun isSameItem(oldItem: WizardSettingsItem, newItem: WizardSettingsItem): Boolean {
            return when {
                // Items of different classes never match. Items of the same class match when their
                // id values are equal.
                oldItem::class != newItem::class -> false
                else -> oldItem.id == newItem.id
            }
        }

        private fun isSameContent(oldItem: WizardSettingsItem, newItem: WizardSettingsItem): Boolean {
            // When ids are equal but contents differ, the differ rebinds that row rather than
            // replacing it.
            return oldItem == newItem
        }
    }
}
