/*
 * Builds the two adapter delegates for the user settings list, each inflating SpaceTextsBinding
 * and claiming items by type. List items show their three texts through applyStyle and report
 * their itemId on click. Separator items render as a fixed wizard button that calls the given
 * callback.
 */
package pay.usersettings.adapter

import com.yandex.pay.inapps.base.presentation.features.usersettings.UserSettingsItem
import app.binding.SpaceTextsBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import res.R
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

// Arguments: binding inflater, view type check, then the view holder setup.
fun createListItemDelegate(listItemClickHandler: (id: String) -> Unit): AdapterDelegate<List<UserSettingsItem>> =
    adapterDelegateViewBinding<UserSettingsItem, UserSettingsItem, SpaceTextsBinding>(
        { inflater, parent -> SpaceTextsBinding.inflate(inflater, parent, false) },
        { item, _, _ -> item is UserSettingsItem.ListItem },
    ) {
            bind {
                // The cast and id lookup run at click time, so a reused holder reports the id of
                // the item bound at that moment. The cast always succeeds because this delegate
                // only accepts ListItem.
                binding.root.setOnClickListener { listItemClickHandler((item as UserSettingsItem.ListItem).itemId) }

                (item as UserSettingsItem.ListItem).let { listItem ->
                    binding.titleText.applyStyle(listItem.title)
                    binding.subtitleText.applyStyle(listItem.subtitle)
                    // thirdTitle is shown in priceText, and like the other texts it may hide the
                    // view when it is DefaultText.
                    binding.priceText.applyStyle(listItem.thirdTitle)
                }
            }
    }

fun createWizardButtonDelegate(onClick: () -> Unit): AdapterDelegate<List<UserSettingsItem>> =
    adapterDelegateViewBinding<UserSettingsItem, UserSettingsItem, SpaceTextsBinding>(
        { inflater, parent -> SpaceTextsBinding.inflate(inflater, parent, false) },
        { item, _, _ -> item is UserSettingsItem.SeparatorItem },
    ) {
            bind {
                // The listener is set on the container, and the handler receives no data from the
                // item.
                binding.container.setOnClickListener { onClick.invoke() }

                binding.apply {
                    // Both texts come from fixed string resources, so every separator looks the
                    // same whatever it holds. applyStyle is not called, so color and visibility
                    // are not changed here.
                    titleText.text = context.getString(R.string.ui_user_settings_wizard_button_text)
                    subtitleText.text = context.getString(R.string.ui_user_settings_wizard_button_title)
                }
            }
    }
