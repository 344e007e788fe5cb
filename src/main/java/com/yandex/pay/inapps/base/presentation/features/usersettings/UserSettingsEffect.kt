package com.yandex.pay.inapps.base.presentation.features.usersettings

/**
 * The user settings screen posts no side effects; its rows navigate through the router.
 */
internal sealed interface UserSettingsEffect
