package app.settings

/**
 * Colour scheme chosen for the payment screens; [SYSTEM] follows the device's night mode. Read by
 * name from the launch intent's theme overlay.
 */
enum class ColorScheme {
    SYSTEM,
    LIGHT,
    DARK,
}
