/*
 * Kotlin extension helpers for Android views, contexts and resources. They resolve themed colors
 * and drawables, read the night-mode bits, and measure the window height left after system bars.
 * They also toggle visibility and enabled state, and attach debounced click handling. The most
 * involved helper turns Annotation spans in a text into underlined, colored clickable ranges that
 * report the clicked annotation to a callback. Each helper works on its receiver alone, apart from
 * setTextOrHide, which builds on show and hide.
 */
package ui.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

// Intercepts every touch so the list does not react to user input
private val touchBlocker = object : RecyclerView.OnItemTouchListener {
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    // Returning true makes the RecyclerView send the whole gesture to onTouchEvent, which does
    // nothing, so neither the list nor its children react.
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return true
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}

/**
 * The id is passed to getColor as a color resource id and resolved against the view's theme.
 */
fun View.getThemeColor(attr: Int): Int {
    return ResourcesCompat.getColor(resources, attr, context.theme)
}

fun Context.getThemeDrawable(@DrawableRes resId: Int): Drawable? {
    return ResourcesCompat.getDrawable(resources, resId, theme)
}

fun View.getThemeDrawable(@DrawableRes resId: Int): Drawable? {
    return ResourcesCompat.getDrawable(resources, resId, context.theme)
}

@Suppress("SameParameterValue")
fun Context.getDimensionSize(@DimenRes dimenRes: Int): Float {
    return resources.getDimension(dimenRes)
}

/**
 * The mask keeps only the night bits, so the result is UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
 * UI_MODE_NIGHT_UNDEFINED.
 */
fun Resources.getUiMode(): Int {
    return configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
}

/**
 * On API 30 and above, the system bar insets are subtracted from the window bounds regardless of
 * bar visibility; for example, 2400 - 80 - 48 = 2272. Older APIs use the real display size minus
 * the stable insets instead.
 */
fun Activity.getUsableHeight(): Int {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = windowManager.currentWindowMetrics
        val insets = windowMetrics.windowInsets
            .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        return windowMetrics.bounds.height() - insets.top - insets.bottom
    }

    val insets: WindowInsets = window.decorView.rootWindowInsets
    val point = Point()
    windowManager.defaultDisplay.getRealSize(point)
    return  point.y - insets.stableInsetTop - insets.stableInsetBottom
}

fun Fragment.getUsableHeight(): Int {
    val activity = requireActivity()

    return activity.getUsableHeight()
}

fun View.hide() {
    visibility = View.GONE
}

fun Resources.isNightMode(): Boolean {
    return getUiMode() == Configuration.UI_MODE_NIGHT_YES
}

/**
 * A null duration keeps ChangeBounds' default duration. Only layout changes made to this group
 * after the call are animated.
 */
fun ViewGroup.animateBoundsChange(duration: Long? = null) {
    val transition = ChangeBounds().apply {
        duration?.let { setDuration(it) }
    }

    TransitionManager.beginDelayedTransition(this, transition)
}

/**
 * Annotation ranges come from the original spanned text and are applied to a copy. Without a
 * callback, no link spans are added and the text is set as a copy of the input.
 */
fun TextView.setAnnotatedText(
    annotationText: CharSequence,
    linkColor: Int,
    onAnnotationClick: ((Annotation) -> Unit)? = null,
) {
    val spanned = SpannedString(annotationText)
    val stringBuilder = SpannableString(spanned)
    val annotations = spanned.getSpans(0, spanned.length, Annotation::class.java)

    annotations?.forEach { annotation ->
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onAnnotationClick?.invoke(annotation)
            }

            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.isUnderlineText = true
            }
        }

        onAnnotationClick?.let {
            stringBuilder.apply {
                val clickStart = spanned.getSpanStart(annotation)
                val clickEnd = spanned.getSpanEnd(annotation)

                applyLinkSpan(
                    stringBuilder,
                    context,
                    clickStart,
                    clickEnd,
                    clickableSpan,
                    linkColor,
                )
            }
        }
    }

    text = stringBuilder
}

/**
 * The clickable span and the color span cover the same range. colorRes is treated as a color
 * resource id and resolved with the context theme.
 */
private fun applyLinkSpan(
    string: SpannableString,
    context: Context,
    start: Int,
    end: Int,
    span: ClickableSpan,
    colorRes: Int,
) {
    string.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    string.setSpan(
        ForegroundColorSpan(
            ResourcesCompat.getColor(context.resources, colorRes, context.theme)
        ),
        start,
        end,
        0,
    )
}

/**
 * Passing true makes the view non-clickable, disables it and dims it to 0.4 alpha. EditText keeps
 * its alpha and only changes clickable and enabled.
 */
fun View.setEnabledState(disabled: Boolean) {
    isClickable = disabled.not()
    isEnabled = disabled.not()
    if (this is EditText) {
        // Do not reduce the alpha of a field
    } else {
        alpha = if(disabled) 0.4f else 1.0f
    }
}

/**
 * Each call replaces any previous click listener. handler runs from the debounced callback of a
 * listener built with intervalMillis.
 */
fun View.setDebouncedClickListener(intervalMillis: Long, handler: () -> Unit) {
    setOnClickListener(object : DebouncedClickListener(intervalMillis) {
        override fun onDebouncedClick(v: View) = handler()
    })
}

/**
 * A null receiver does nothing. A null or 0 resource id hides the view with GONE; any other id
 * shows the view and sets that text.
 */
fun TextView?.setTextOrHide(@StringRes textRes: Int?) {
    if (this == null) return
    if (textRes == null || textRes == 0) {
        hide()
    } else {
        show()
        setText(textRes)
    }
}

/**
 * False uses GONE rather than INVISIBLE, so the view also gives up its layout space.
 */
fun View.setVisibleState(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * The locale the context's resources are shown in.
 */
fun Context.getLocale(): Locale = resources.configuration.locales[0]

fun View.show() {
    visibility = View.VISIBLE
}
