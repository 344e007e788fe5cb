/*
 * Estimates a bitmap's dominant hue. It counts fairly saturated, bright pixels into equal hue
 * buckets and returns a fully saturated, full-brightness color at the center of the fullest
 * bucket. It returns null if no pixel qualifies or if reading fails.
 */
package ui.utils

import android.graphics.Bitmap
import android.graphics.Color

@Suppress("ReturnCount")
internal fun Bitmap.dominantColor(buckets: Int, downScaleTo: Int? = 100): Int? {
    val src = if (downScaleTo != null) {
        // Scales to a square, ignoring aspect ratio; null keeps the full bitmap.
        Bitmap.createScaledBitmap(this, downScaleTo, downScaleTo, false)
    } else {
        this
    }

    val bucketIndexes = IntArray(buckets)

    val bucketWidth = 360 / buckets

    val pixels = IntArray(src.width * src.height)
    src.getPixels(pixels, 0, src.width, 0, 0, src.width, src.height)

    var maxIdx: Int? = null
    try {
        for (pixel in pixels) {
            val hsv = FloatArray(3)
            Color.RGBToHSV(Color.red(pixel), Color.green(pixel), Color.blue(pixel), hsv)

            val index = (hsv[0] * buckets / 360f).toInt()
            if (hsv[1] > 0.3f && hsv[2] > 0.3f) {
                bucketIndexes[index]++
                val currentNum = bucketIndexes[index]

                if (maxIdx == null) {
                    maxIdx = index
                } else if (currentNum > bucketIndexes[maxIdx]) {
                    maxIdx = index
                }
            }
        }

        if (maxIdx != null) {
            val w1 = bucketWidth / 2
            val w2 = 360f / buckets
            // With 12 buckets, w1 is 15 and w2 is 30, so bucket 3, covering hues 90 to 120, gives
            // hue 105.
            val hue = w1 + w2 * maxIdx
            val hsv = floatArrayOf(hue, 1f, 1f)
            return Color.HSVToColor(hsv)
        }
    } catch (_: Exception) {
        // Any failure yields no color
    }
    return null
}
