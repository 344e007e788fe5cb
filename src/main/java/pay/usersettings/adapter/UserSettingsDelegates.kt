package pay.usersettings.adapter

import com.yandex.pay.inapps.base.presentation.features.usersettings.UserSettingsItem
import app.binding.SpaceTextsBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import res.R
import com.hannesdorfmann.adapterdelegates4.dsl.DslViewBindingListAdapterDelegate

// Arguments: binding inflater, view type check, view holder setup, layout inflater provider.
fun createListItemDelegate(listItemClickHandler: (id: String) -> Unit): AdapterDelegate<List<UserSettingsItem>> =
    DslViewBindingListAdapterDelegate<UserSettingsItem, UserSettingsItem, SpaceTextsBinding>(
        ListItemBindingInflater::inflateBinding,
        { item, _, _ -> item is UserSettingsItem.ListItem },
        {
            // The listener is set on every bind, so it replaces the one from the previous item
            // bound to this recycled holder.
            b {
                val binding = c()
                binding.root.setOnClickListener { listItemClickHandler((f() as UserSettingsItem.ListItem).itemId) }

                (f() as UserSettingsItem.ListItem).let { listItem ->
                    binding.ypayTextTitleUserSettings.applyStyle(listItem.title)
                    // applyStyle hides the view for DefaultText, so the subtitle and third title
                    // rows may collapse while the title still shows.
                    binding.ypayTextSubtitleUserSettings.applyStyle(listItem.subtitle)
                    binding.ypayTextThirdTitleUserSettings.applyStyle(listItem.thirdTitle)
                }
            }
        },
        ParentInflaterFactory::inflaterFrom
    )

/**
 * Matches SeparatorItem entries; both texts come from fixed string resources, not from the item.
 */
fun createWizardButtonDelegate(onClick: () -> Unit): AdapterDelegate<List<UserSettingsItem>> =
    DslViewBindingListAdapterDelegate<UserSettingsItem, UserSettingsItem, SpaceTextsBinding>(
        ButtonBindingInflater::inflateBinding,
        { item, _, _ -> item is UserSettingsItem.SeparatorItem },
        {
            b {
                val binding = c()
                // The click goes on the container, not the root, so only that area answers taps.
                binding.container.setOnClickListener { onClick.invoke() }

                binding.apply {
                    // Resolved on each bind from resources, so a locale change shows on the next
                    // rebind.
                    ypayTextTitleUserSettings.text = e().getString(R.string.ui_user_settings_wizard_button_text)
                    ypayTextSubtitleUserSettings.text = e().getString(R.string.ui_user_settings_wizard_button_title)
                }
            }
        },
        ButtonInflaterFactory::inflaterFrom
    )
