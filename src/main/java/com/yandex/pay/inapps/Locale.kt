package com.yandex.pay.inapps

/**
 * Language of the payment screens; [SYSTEM] follows the device.
 */
public enum class Locale {
    SYSTEM,
}
