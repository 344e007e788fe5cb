/*
 * Models settings text as a string resource, a literal string or a placeholder, each with a
 * TextType.
 */
package com.yandex.pay.inapps.base.presentation.features.usersettings

import androidx.annotation.StringRes
import app.settings3.TextType

sealed interface SettingsText {
    val textType: TextType

    data class ResText(
        @StringRes val res: Int,
        override val textType: TextType = TextType.PRIMARY
    ) : SettingsText

    data class Text(
        val text: String,
        override val textType: TextType
    ) : SettingsText

    /**
     * Has no text and always reports PRIMARY.
     */
    object DefaultText : SettingsText {
        private val default = TextType.PRIMARY
        override val textType: TextType
            get() = default
    }
}
