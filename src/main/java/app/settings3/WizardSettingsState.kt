package app.settings3

import com.yandex.pay.inapps.base.presentation.features.usersettings.WizardSettingsItem

/**
 * The wizard settings screen's rows, in the order they are shown.
 */
internal data class WizardSettingsState(val items: List<WizardSettingsItem>)
