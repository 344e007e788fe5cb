/*
 * Shows an avatar image clipped to its background's outline, starting with a theme placeholder.
 * Callers push a ViewState through setState. That call swaps the image, sets an accessibility
 * description and switches clickability and opacity together. The last state is kept in a volatile
 * field.
 */
package com.yandex.pay.inapps.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.yandex.pay.inapps.base.R
import strings.StringRes
import resources2.ViewState
import kotlin.jvm.Volatile
import ui.utils.getThemeDrawable

internal class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var placeholderRes = R.drawable.ypay_avatar_placeholder

    @Volatile
    private var state: ViewState? = ViewState.createDefault()

    init {
        clipToOutline = true
        background = context.getThemeDrawable(R.drawable.ypay_avatar_background)
        setImageDrawable(context.getThemeDrawable(placeholderRes))
    }

    fun setState(stateView: ViewState) {
        state = stateView

        // A state with no drawable falls back to the placeholder, resolved with the current theme.
        setImageDrawable(
            stateView.drawable
                ?: ResourcesCompat.getDrawable(resources, placeholderRes, context.theme)
        )

        // A null or empty description leaves the previous contentDescription in place instead of
        // clearing it.
        if (!stateView.description.isNullOrEmpty()) {
            contentDescription = context.getString(
                StringRes.avatarDescription,
                stateView.description
            )
        }

        // Disabled avatars stop taking clicks and fade to 60% opacity; enabled ones go back to
        // full opacity.
        if (stateView.isEnabled) {
            isClickable = true
            alpha = 1.0F
        } else {
            isClickable = false
            alpha = 0.6F
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The zero-size branch is never taken.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object
}
