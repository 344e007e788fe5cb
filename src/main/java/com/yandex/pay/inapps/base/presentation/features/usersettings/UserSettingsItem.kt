/*
 * Rows of the settings list: an identified entry with a title and optional subtitle and third
 * line, or a separator.
 */
package com.yandex.pay.inapps.base.presentation.features.usersettings

sealed interface UserSettingsItem{

    data class ListItem(
        val itemId: String,
        val title: SettingsText,
        val subtitle: SettingsText = SettingsText.DefaultText,
        val thirdTitle: SettingsText = SettingsText.DefaultText,
    ) : UserSettingsItem

    object SeparatorItem : UserSettingsItem

}
