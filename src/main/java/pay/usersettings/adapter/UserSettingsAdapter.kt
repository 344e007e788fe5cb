/*
 * Shows user settings items through AsyncListDifferDelegationAdapter, which diffs each submitted
 * list in the background and hands each item to the delegate whose type check accepts it. List
 * items go to the list delegate and separators go to the wizard button delegate. Both click
 * callbacks are passed straight into those delegates.
 */
package pay.usersettings.adapter

import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import androidx.recyclerview.widget.DiffUtil
import com.yandex.pay.inapps.base.presentation.features.usersettings.UserSettingsItem

class UserSettingsAdapter(
    listItemClickHandler: (id: String) -> Unit,
    wizardItemClickHandler: () -> Unit
) : AsyncListDifferDelegationAdapter<UserSettingsItem>(
    DiffCallback(),
    createListItemDelegate(listItemClickHandler),
    createWizardButtonDelegate(wizardItemClickHandler)
) {

    private class DiffCallback : DiffUtil.ItemCallback<UserSettingsItem>() {

        override fun areItemsTheSame(oldItem: UserSettingsItem, newItem: UserSettingsItem): Boolean =
            isSameItem(oldItem, newItem)

        override fun areContentsTheSame(oldItem: UserSettingsItem, newItem: UserSettingsItem): Boolean =
            isSameContent(oldItem, newItem)

        private fun isSameItem(oldItem: UserSettingsItem, newItem: UserSettingsItem): Boolean {
            // Checking the class first keeps items of different kinds from matching and makes the
            // later ListItem cast succeed.
            if (oldItem::class != newItem::class) return false
            return when (oldItem) {
                is UserSettingsItem.ListItem ->
                    oldItem.itemId == (newItem as? UserSettingsItem.ListItem)?.itemId
                // Separators carry no id, so any two separators count as the same item.
                UserSettingsItem.SeparatorItem ->
                    newItem is UserSettingsItem.SeparatorItem
            }
        }

        private fun isSameContent(oldItem: UserSettingsItem, newItem: UserSettingsItem): Boolean {
            // Items judged the same but not equal here are rebound in place rather than removed
            // and inserted again.
            return oldItem == newItem
        }
    }
}
