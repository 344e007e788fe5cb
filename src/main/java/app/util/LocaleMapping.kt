/*
 * Maps the app's language setting to a Language; SYSTEM reads the default locale on every call,
 * giving EN only when its language equals EN's code and RU otherwise.
 */
package app.util

import localization.Language
import app.settings.LanguageSetting
import java.util.Locale

fun LanguageSetting.toLanguage(): Language = when (this) {
    LanguageSetting.SYSTEM -> systemLanguage()
    LanguageSetting.RU -> Language.RU
    LanguageSetting.EN -> Language.EN
}

private fun systemLanguage(): Language =
    if (Locale.getDefault().language == Language.EN.code) Language.EN else Language.RU
