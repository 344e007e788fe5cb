/*
 * Reads a drawable attribute from a TypedArray, returning null instead of propagating any thrown
 * error.
 */
package util

import android.content.res.TypedArray
import android.graphics.drawable.Drawable

internal fun TypedArray.getDrawableOrNull(index: Int): Drawable? {
    return try {
        getDrawable(index)
    } catch (t: Throwable) {
        null
    }
}
