package ru.rustore.sdk.pay.internal

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes

internal fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    // attachToRoot is false: the parent supplies layout params, and the caller adds the view.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

/** The colour resource the theme sets for [attr], else [fallback]. */
@ColorRes
internal fun Context.resolve(@AttrRes attr: Int, @ColorRes fallback: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true) && value.resourceId != 0) value.resourceId else fallback
}

/** Shows [message] briefly over the screen this view is on. */
internal fun View.showMessage(message: String) {
    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show()
}
