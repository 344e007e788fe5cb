/*
 * Styles and fills a TextView from a SettingsText: the text type picks a text color first, then
 * the variant decides whether the view is shown and what it displays.
 */
package pay.usersettings.adapter

import android.widget.TextView
import com.yandex.pay.inapps.base.presentation.features.usersettings.SettingsText
import app.resourceids.StringIds
import app.settings3.TextType
import ui.utils.hide
import ui.utils.show

fun TextView.applyStyle(settingsText: SettingsText) {
    // Any other text type leaves the current color as it was, so a reused view can keep the color
    // from an earlier bind.
    when (settingsText.textType) {
        TextType.PRIMARY -> {
            setTextColor(context.getColor(StringIds.failureMessage))
        }

        TextType.SECONDARY -> {
            setTextColor(context.getColor(StringIds.pinHint))
        }

        TextType.POSITIVE -> {
            setTextColor(context.getColor(StringIds.successMessage))
        }

        TextType.NEGATIVE -> {
            setTextColor(context.getColor(StringIds.addCardTitle))
        }

        else -> {}
    }

    when (settingsText) {
        // DefaultText only hides the view, and its old text stays in place. The color chosen above
        // is still applied to the hidden view.
        SettingsText.DefaultText -> hide()

        is SettingsText.ResText -> {
            show()
            // The resource id is resolved through the view's own context, so the string follows
            // that context's locale.
            text = context.getString(settingsText.res)
        }

        is SettingsText.Text -> {
            show()
            text = settingsText.text
        }
    }
}
