/*
 * Builds the delegate that renders WizardSettingsItem.Item into a SpaceTwoTextsBinding. The title
 * goes into priceText and the subtitle into titleText, and clicks on the container report the
 * item's id.
 */
package pay.usersettings.adapter

import com.yandex.pay.inapps.base.presentation.features.usersettings.WizardSettingsItem
import app.binding.SpaceTwoTextsBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

// Arguments: binding inflater, view type check, then the view holder setup.
internal fun createWizardItemDelegate(listItemClickHandler: (id: WizardSettingsItem.ItemId) -> Unit): AdapterDelegate<List<WizardSettingsItem>> =
    adapterDelegateViewBinding<WizardSettingsItem, WizardSettingsItem, SpaceTwoTextsBinding>(
        { inflater, parent -> SpaceTwoTextsBinding.inflate(inflater, parent, false) },
        { item, _, _ -> item is WizardSettingsItem.Item },
    ) {
            bind {
                (item as WizardSettingsItem.Item).let { listItem ->
                    binding.apply {
                        priceText.text = listItem.title
                        titleText.text = listItem.subtitle
                        // The cast runs when the click happens, so it reads the item bound to the
                        // holder at that moment rather than the one from this bind.
                        container.setOnClickListener { listItemClickHandler.invoke((item as WizardSettingsItem.Item).id) }
                    }
                }
            }
    }
