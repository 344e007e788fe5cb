package com.yandex.pay.inapps

/**
 * Colour scheme of the payment screens; [SYSTEM] follows the device's night mode.
 */
public enum class YPayThemeColorScheme {
    SYSTEM,
}
