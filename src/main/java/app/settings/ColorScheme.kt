package app.settings

/**
 * The colour scheme chosen for the payment screens; SYSTEM follows the device.
 */
enum class ColorScheme {
    SYSTEM,
    LIGHT,
    DARK,
}
