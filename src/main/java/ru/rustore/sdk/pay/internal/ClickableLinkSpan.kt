/*
 * Makes a text span act as a link that runs the given action on tap, drawn in the theme's link
 * color.
 */
package ru.rustore.sdk.pay.internal

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

internal class ClickableLinkSpan(
    private val onClickAction: () -> Unit,
    private val themeColors: ThemeProvider
) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClickAction()
    }

    override fun updateDrawState(ds: TextPaint) {
        // The base call sets a color and underline, so the overrides must come after it.
        super.updateDrawState(ds)
        ds.color = themeColors.linkColor.value
        ds.isUnderlineText = false
    }
}
