package pay.usersettings.adapter

import com.yandex.pay.inapps.base.presentation.features.usersettings.WizardSettingsItem
import app.binding.SpaceTwoTextsBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.DslViewBindingListAdapterDelegate

// Arguments: binding inflater, view type check, view holder setup, layout inflater provider.
fun createWizardItemDelegate(listItemClickHandler: (id: Int) -> Unit): AdapterDelegate<List<WizardSettingsItem>> =
    DslViewBindingListAdapterDelegate<WizardSettingsItem, WizardSettingsItem, SpaceTwoTextsBinding>(
        WizardBindingInflater::inflateBinding,
        { item, _, _ -> item is WizardSettingsItem.Item },
        {
            b {
                val binding = c()
                (f() as WizardSettingsItem.Item).let { listItem ->
                    binding.apply {
                        // title goes to priceText and subtitle to titleText.
                        priceText.text = listItem.title
                        titleText.text = listItem.subtitle
                        // The listener is replaced on each bind, so a recycled holder reports only
                        // the current item's id.
                        container.setOnClickListener { listItemClickHandler.invoke((f() as WizardSettingsItem.Item).id) }
                    }
                }
            }
        },
        WizardParentInflaterFactory::inflaterFrom
    )
