/*
 * Shows a points block inflated from a binding: a first header with points, an optional second
 * header, and a limit message with an icon. Callers drive it through setters. setLimitReached
 * turns the limit rows on and replaces the first header with a limit-reached title.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.core.view.isVisible
import databinding.YandexPlusPointsBinding
import util.format.NumberFormatter
import strings.StringRes
import ui.utils.getLocale

class YandexPlusPointsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Inflating with this view as root attaches the layout's views directly to this LinearLayout.
     */
    private val binding = YandexPlusPointsBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Formats using the context's locale. Only setLimitReached uses it; the header setters insert
     * the raw integer.
     */
    private fun formatPoints(number: Int): String {
        return NumberFormatter.format(this.context.getLocale(), number.toString())
    }

    fun setLimitReached(total: Int) {
        setLimitVisible(true)
        binding.firstHeader.text = context.getString(StringRes.limitReachedTitle)
        binding.limitText.text =
            context.getString(StringRes.limitMessage, formatPoints(total))
    }


    /**
     * Shows or hides the limit text and icon together.
     */
    fun setLimitVisible(visible: Boolean) {
        binding.limitText.isVisible = visible
        binding.limitIcon.isVisible = visible
    }



    /**
     * Changes only the icon and subtitle. The secondHeader text view keeps its current visibility.
     */
    fun setSecondHeaderVisible(visible: Boolean) {
        binding.secondHeaderIcon.isVisible = visible
        binding.secondHeaderSubtitle.isVisible = visible
    }

    fun setTextFirstHeader(point: Int) {
        // Makes the first header visible on every call, then writes the points, a space and the
        // suffix string. For example, 120 becomes "120 " followed by the suffix.
        binding.firstHeader.isVisible = true
        binding.firstHeader.text = "$point ${context.getString(StringRes.pointsSuffix)}"
    }

    fun setTextSecondHeader(point: Int) {
        // The points go into the format string as a plain decimal string, without locale
        // formatting.
        binding.secondHeader.text = context.getString(StringRes.secondHeaderText, "$point")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
