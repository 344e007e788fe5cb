/*
 * Holds process-wide mutable themeMode and colorScheme choices, both starting at SYSTEM.
 */
package app.settings

object AppSettings {
    var themeMode: LanguageSetting = LanguageSetting.SYSTEM
    var colorScheme: ColorScheme = ColorScheme.SYSTEM
}
