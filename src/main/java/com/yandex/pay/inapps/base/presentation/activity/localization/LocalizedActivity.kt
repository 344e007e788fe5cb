package com.yandex.pay.inapps.base.presentation.activity.localization

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import localization.Language
import app.language.ThemeMapper
import app.language.toLanguage
import app.settings.AppSettings
import app.settings.LanguageSetting

open class LocalizedActivity : AppCompatActivity() {

    private fun createLocalizedContext(
        context: Context,
        language: Language?,
        theme: Int
    ): Context {
        val configuration = context.resources.configuration
        // A null language leaves the configuration's locale untouched. Otherwise Locale.setDefault
        // changes the default for the whole process, not just this activity.
        language?.let { lang ->
            val locale = Locale(lang.code)
            Locale.setDefault(locale)
            configuration.setLocale(locale)
        }

        // Set before the configuration context is returned, so the night mode is in place before
        // super.attachBaseContext runs.
        delegate.localNightMode = theme
        return context.createConfigurationContext(configuration)
    }

    private fun wrapWithLocale(context: Context): Context {
        val mode = AppSettings.themeMode
        val schemeValue = AppSettings.colorScheme
        return createLocalizedContext(context,
            mode.toLanguage(),
            ThemeMapper.toThemeValue(schemeValue))
    }

    /**
     * An unknown extra value makes valueOf throw. A missing extra leaves the stored setting as it
     * is.
     */
    private fun applyLocaleOverlay() {
        intent?.getStringExtra(LOCALE_OVERLAY)?.let { value ->
            AppSettings.themeMode = LanguageSetting.valueOf(value)
        }
    }

    /**
     * The overlay must be written before wrapWithLocale reads AppSettings.themeMode, or this
     * launch would use the previous setting. Where the platform assigns the intent only after
     * this call, the intent is still null here, and onCreate applies the overlay instead.
     */
    override fun attachBaseContext(newBase: Context) {
        applyLocaleOverlay()
        super.attachBaseContext(this.wrapWithLocale(newBase))
    }

    /**
     * An overlay that changes the setting only now recreates the activity, whose new context then
     * reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val previous = AppSettings.themeMode
        applyLocaleOverlay()
        if (AppSettings.themeMode != previous) recreate()
    }

    private companion object {
        private const val LOCALE_OVERLAY = "locale_overlay"
    }
}
