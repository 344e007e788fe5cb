/*
 * Holds the user settings screen state: the list items, a wizard click counter and whether content
 * is still loading; initialState starts with no items, zero clicks and LOADING.
 */
package app.settings3

import com.yandex.pay.inapps.base.presentation.features.usersettings.UserSettingsItem

data class UserSettingsState(val items: List<UserSettingsItem>, val countWizardClicks: Int, val contentState: ContentState) {


    enum class ContentState {
        LOADING,
        DATA
    }

    companion object {
        fun initialState(): UserSettingsState {
            return UserSettingsState(items = emptyList(), countWizardClicks = 0, ContentState.LOADING)
        }
    }
}
