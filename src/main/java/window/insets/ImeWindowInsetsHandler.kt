/*
 * Applies the keyboard height as view margins instead of passing rewritten insets on. The bottom
 * margin is the part of the keyboard above the system bars, and it is zero when the keyboard is no
 * taller than the bars. During an animation, onProgress moves the top and bottom margins on each
 * frame, while onApplyWindowInsets updates only the left and right margins until the animation
 * ends. Both return CONSUMED, so the view's children receive consumed insets.
 */
package window.insets

import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.yandex.pay.inapps.base.presentation.activity.insets.KeyboardState
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope

internal class ImeWindowInsetsHandler(
    private val window: Window,
    private val view: View,
    private val lifecycleScope: CoroutineScope
) : BaseWindowInsetsHandler(window, view, lifecycleScope) {

    override fun getView(): View = view

    override fun getWindow(): Window = window

    override fun attachInsetsAnimationCallback() {
        val animationCallback = object : WindowInsetsAnimationCompat.Callback(
            WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP
        ) {
            override fun onEnd(animation: WindowInsetsAnimationCompat) {
                super.onEnd(animation)
                // Lets the next onApplyWindowInsets write all four margins again.
                isIdle = true
            }

            override fun onProgress(
                insets: WindowInsetsCompat,
                runningAnims: MutableList<WindowInsetsAnimationCompat>
            ): WindowInsetsCompat {
                //  Keep the bottom inset in sync with the animating keyboard
                val keyboardInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                insetBottom = max(systemBarsInsets.bottom, keyboardInsets.bottom)
                // Subtracting the bars leaves only the keyboard part. Bars of 48 and a keyboard of
                // 300 give 252, and with the keyboard closed the max is 48, so the result is 0.
                insetBottom -= systemBarsInsets.bottom

                // The cast throws if the view's layout params are not MarginLayoutParams.
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                //  adjust view bounds
                params.setMargins(params.leftMargin, insetTop, params.rightMargin, insetBottom)
                view.layoutParams = params

                return WindowInsetsCompat.CONSUMED
            }

            override fun onStart(
                animation: WindowInsetsAnimationCompat,
                bounds: WindowInsetsAnimationCompat.BoundsCompat
            ): WindowInsetsAnimationCompat.BoundsCompat {
                isIdle = false
                return super.onStart(animation, bounds)
            }
        }
        ViewCompat.setWindowInsetsAnimationCallback(getView(), animationCallback)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        insetLeft = systemBarsInsets.left
        insetTop = systemBarsInsets.top
        insetRight = systemBarsInsets.right

        val keyboardInsets = insets.getInsets(WindowInsetsCompat.Type.ime())

        // Uses the same arithmetic as onProgress, so an idle layout ends at the margin the
        // animation last reached.
        insetBottom = max(systemBarsInsets.bottom, keyboardInsets.bottom)
        insetBottom -= systemBarsInsets.bottom

        val params = v.layoutParams as ViewGroup.MarginLayoutParams

        // While an animation runs, the top and bottom margins keep the values onProgress last set.
        if (isIdle) {
            params.setMargins(insetLeft, insetTop, insetRight, insetBottom)
        } else {
            params.setMargins(insetLeft, params.topMargin, insetRight, params.bottomMargin)
        }

        v.layoutParams = params

        mutableKeyboardState.value = (
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                KeyboardState.KeyboardClosed
            } else {
                KeyboardState.KeyboardHidden
            }
        )

        return WindowInsetsCompat.CONSUMED
    }
}
