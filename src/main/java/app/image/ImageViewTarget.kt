/*
 * Adapts an ImageView as an ImageTarget: drawable reads and writes the view's image, and equality
 * and hashing depend on the wrapped view alone.
 */
package app.image

import android.graphics.drawable.Drawable
import android.widget.ImageView

open class ImageViewTarget(override val view: ImageView) : ImageTarget() {
    override var drawable: Drawable?
        get() = view.drawable
        set(value) {
            view.setImageDrawable(value)
        }

    override fun equals(other: Any?) =
        if (this === other) true else other is ImageViewTarget && view == other.view

    override fun hashCode() = view.hashCode()
}
