/*
 * Builds a custom-styled Material snackbar for a show event. It formats the title, creates an
 * empty snackbar on the target view and puts an inflated layout holding the title, an optional
 * subtitle and an optional icon first in the snackbar's frame. It then rewrites the frame's layout
 * params to pin it to the top. It returns null instead of throwing when Snackbar.make rejects the
 * view.
 */
package app.snackbar.ui

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.res.dimens.DimenIds
import resources.BackendErrorBindings
import app.resourceids.IconIds
import app.resourceids.ViewIds
import com.google.android.material.snackbar.Snackbar
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import ui.utils.getDimensionSize
import ui.utils.getThemeDrawable

internal fun View.createSnackbar(data: SnackbarEvent.Show): Snackbar? {
    // titleArgs are spread into the vararg format arguments of getString.
    val title = resources.getString(data.titleRes, *data.titleArgs.toTypedArray())
    val iconRes = data.iconRes
    val backgroundDrawableId = IconIds.snackbarBackground

    val snackbar = try {
        // Snackbar.make throws IllegalArgumentException when no suitable parent exists from this
        // view upward. The text stays empty because the custom layout supplies the content.
        Snackbar.make(this, "", data.duration)
    } catch (e: IllegalArgumentException) {
        return null
    }

    val layout = LayoutInflater.from(context)
        .inflate(BackendErrorBindings.snackbarView, null)

    // The cast lets the custom layout be added as a child. It throws ClassCastException if the
    // snackbar view is not a FrameLayout.
    val snackbarLayout = snackbar.view as FrameLayout
    snackbarLayout.background = snackbarLayout.getThemeDrawable(backgroundDrawableId)

    bindSnackbarViews(
        layout,
        title,
        data.subtitleRes,
        iconRes?.let { snackbarLayout.getThemeDrawable(it) }
    )
    // Index 0 places the custom layout before any existing children of the snackbar frame.
    snackbarLayout.addView(layout, 0)
    adjustSnackbarLayout(snackbarLayout)

    return snackbar
}

private fun bindSnackbarViews(
    view: View,
    title: String,
    subtitleRes: Int?,
    iconDrawable: Drawable?
) {
    val messageView = view.requireViewById<TextView>(ViewIds.snackbarTitle)
    val subtitleView = view.requireViewById<TextView>(ViewIds.snackbarSubtitle)
    val iconView = view.requireViewById<ImageView>(ViewIds.snackbarIcon)

    messageView.text = title
    // Visibility is set in both branches, so it never depends on the layout default. GONE also
    // removes the subtitle's space.
    if (subtitleRes != null) {
        subtitleView.visibility = View.VISIBLE
        subtitleView.text = view.context.getString(subtitleRes)
    } else {
        subtitleView.visibility = View.GONE
    }

    // With no icon, the image view keeps whatever the layout defines.
    iconDrawable?.let {
        iconView.setImageDrawable(it)
    }
}

// Pins the snackbar to the top center of its parent with side and top margins.
private fun adjustSnackbarLayout(view: View) {
    val context = view.context

    // The params type follows the parent that Snackbar.make chose. Any parent other than a
    // FrameLayout goes to the CoordinatorLayout cast, which throws for other parent types.
    when (val layoutParams = view.layoutParams) {
        is FrameLayout.LayoutParams -> {
            layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            layoutParams.topMargin = context.getDimensionSize(DimenIds.snackbarTopMargin).toInt()
            // The same horizontal margin on both sides keeps the centred snackbar symmetric.
            layoutParams.rightMargin = context.getDimensionSize(DimenIds.snackbarHorizontalMargin).toInt()
            layoutParams.leftMargin = context.getDimensionSize(DimenIds.snackbarHorizontalMargin).toInt()
            // Reassigning the params makes the view lay out again with the new gravity and
            // margins.
            view.layoutParams = layoutParams
        }
        else -> (view.layoutParams as CoordinatorLayout.LayoutParams).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            topMargin = context.getDimensionSize(DimenIds.snackbarTopMargin).toInt()
            rightMargin = context.getDimensionSize(DimenIds.snackbarHorizontalMargin).toInt()
            leftMargin = context.getDimensionSize(DimenIds.snackbarHorizontalMargin).toInt()
            view.layoutParams = this
        }
    }
}
