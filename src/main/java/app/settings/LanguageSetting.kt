package app.settings

/**
 * Language chosen for the payment screens; [SYSTEM] follows the device. Read by name from the
 * launch intent's locale overlay.
 */
enum class LanguageSetting {
    SYSTEM,
    RU,
    EN,
}
