@file:JvmName("LanguageMapper")

package app.language

import app.settings.LanguageSetting
import localization.Language

/** Քարտեզագրում է կարգավորումներում ընտրված լեզուն [Language]-ի, համակարգայինի դեպքում՝ null: */
fun LanguageSetting.toLanguage(): Language? = when (this) {
    // No else branch, so a new LanguageSetting value won't compile until mapped here.
    LanguageSetting.SYSTEM -> null
    LanguageSetting.RU     -> Language.RU
    LanguageSetting.EN     -> Language.EN
}
