package app.settings

/**
 * The language chosen for the payment screens; SYSTEM follows the device.
 */
enum class LanguageSetting {
    SYSTEM,
    RU,
    EN,
}
