package com.yandex.pay.inapps.base.presentation.features.usersettings

/**
 * The wizard settings screen posts no side effects; copies are confirmed through the snackbar.
 */
internal sealed interface WizardSettingsSideEffect
