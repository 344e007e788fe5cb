/*
 * Tints the top of the view with a radial glow coloured after a logo. loadLogo averages the logo's
 * visible pixels, brightens the result and publishes it to colorState, and onSizeChanged publishes
 * the size to sizeState. Once a scope is attached, a coroutine combines the two flows and, after a
 * size is known, recomputes radius, center, bounds and the paint's shader, then invalidates.
 * onDraw fills the bounds only while a colour is set.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.graphics.drawable.toBitmapOrNull
import com.yandex.pay.inapps.core.widgets.layouts.coroutunes.ScopedView
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class BlendingGradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ScopedView(context, attrs, defStyle) {
    private val paint = Paint().apply {
        isAntiAlias = true
        isDither = true
    }

    /**
     * Geometry fields are written by the combine block and read by updateShader and onDraw.
     */
    private var center: Point = Point(0, 0)
    private var radius: Int = 0
    private var bounds: Rect = Rect()

    /**
     * Starts empty so no geometry is computed before the first layout.
     */
    private val sizeState = MutableStateFlow<SizeInfo>(SizeInfo.EmptySize)
    /**
     * Stays null until a logo yields a colour; onDraw draws nothing while it is null.
     */
    private val colorState = MutableStateFlow<Int?>(null)

    private var collectJob: Job? = null

    override fun onScopeAttached(coroutineScope: CoroutineScope) {
        super.onScopeAttached(coroutineScope)

        // Cancelling first keeps a reattached view from running two collectors.
        collectJob?.cancel()
        collectJob = coroutineScope.launch {
            // Re-runs whenever either flow changes. For example, width 400 gives radius 200 + 104
            // = 304, centred at (200, 0).
            combine(colorState, sizeState) { color, sizeInfo ->
                if (sizeInfo is SizeInfo.SizeLoaded) {
                    // Radius is half the width plus 26% of the width.
                    radius = ((sizeInfo.width / 2) + sizeInfo.width * 0.26f).toInt()

                    // Center of the circle is horizontally centered,
                    // but vertically placed at the top of the view.
                    center = Point(width / 2, 0)

                    bounds = Rect(0, 0, width, height)
                    // With no colour yet, the shader is left as it was.
                    color?.let(::updateShader)
                    invalidate()
                }
            }.collect()
        }
    }

    fun loadLogo(logo: Drawable) {
        scope.launch(Dispatchers.Main) {
            // Falls back to the drawable's own bitmap when conversion returns null.
            val bitmap = logo.toBitmapOrNull() ?: (logo as? BitmapDrawable)?.bitmap
            val average = bitmap?.let { averageColorOf(it) }
            val vibrant = average?.let(::toVibrantColor)
            // Null when there is no bitmap or every pixel is nearly transparent, which stops the
            // tint from being drawn.
            colorState.value = vibrant
        }
    }

    override fun onDraw(canvas: Canvas) {
        val color = colorState.value
        if (color != null && color != Color.TRANSPARENT) {
            canvas.drawRect(bounds, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        sizeState.value = SizeInfo.SizeLoaded(w, h)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never taken; measuring is left to the superclass.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun averageColorOf(bitmap: Bitmap): Int? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        var rSum = 0L
        var gSum = 0L
        var bSum = 0L
        var count = 0L

        for (c in pixels) {
            val alpha = (c shr 24) and 0xff
            // Pixels with alpha below 25 of 255 are left out of the average.
            if (alpha < 25) continue
            count++
            rSum += (c shr 16) and 0xff
            gSum += (c shr 8) and 0xff
            bSum += c and 0xff
        }

        // For example, two counted pixels with red 200 and 100 average to red 150; the result
        // carries no alpha.
        return if (count == 0L) null else {
            ((rSum / count shl 16) or (gSum / count shl 8) or (bSum / count)).toInt() and 0xFFFFFF
        }
    }

    private fun toVibrantColor(averageColor: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(averageColor, hsv)

        // For example, saturation 0.5 becomes 0.7 and value 0.8 is capped at 1.0.
        hsv[1] = min(hsv[1] + 0.2f, 1f) // saturation
        hsv[2] = min(hsv[2] + 0.4f, 1f) // value

        // Alpha is cleared so buildGradientColors can OR in its own.
        return Color.HSVToColor(hsv) and 0xFFFFFF
    }

    private fun buildGradientColors(baseColor: Int, multiplier: Int): IntArray {
        return getStops().map { position ->
            val alpha = (multiplier * position).toInt() shl 24
            baseColor or alpha
        }.toIntArray()
    }

    private fun updateShader(color: Int) {
        // RadialGradient rejects a non-positive radius, so no shader is built before a size is
        // loaded.
        if (radius != 0) {
            paint.shader = RadialGradient(
                center.x.toFloat(),
                center.y.toFloat(),
                radius.toFloat(),
                buildGradientColors(color, 0x99),
                getPositions(),
                Shader.TileMode.CLAMP
            )
        }
    }

    private data class Point(val x: Int, val y: Int)

    /**
     * Separates "not laid out yet" from a real size, even a 0 by 0 one.
     */
    private sealed interface SizeInfo {
        object EmptySize : SizeInfo
        data class SizeLoaded(val width: Int, val height: Int) : SizeInfo
    }

    companion object {
        /**
         * Stops and positions pair up index by index, and both lists must keep the same length for
         * RadialGradient.
         */
        private fun getStops() = listOf(1f, 0.6f, 0.4f, 0.2f, 0f)
        private fun getPositions() = floatArrayOf(0f, 0.4f, 0.6f, 0.8f, 1f)
    }
}
