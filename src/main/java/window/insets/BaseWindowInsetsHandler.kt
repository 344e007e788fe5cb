/*
 * Makes the window draw edge to edge when the lifecycle owner is created, then rewrites the
 * system-bar insets handed to the view. Their bottom follows the larger of the keyboard height and
 * the system-bar height. onApplyWindowInsets sets the left, top and right values and settles the
 * bottom one. The animation callback updates the bottom value on every frame while isIdle is
 * false. Subclasses supply the window and view through the abstract getters, and the shared inset
 * fields and keyboard state are protected so that overrides can reuse them.
 */
package window.insets

import android.view.View
import android.view.Window
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.yandex.pay.inapps.base.presentation.activity.insets.KeyboardState
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow

internal abstract class BaseWindowInsetsHandler(
    private val window: Window,
    private val view: View,
    private val lifecycleScope: CoroutineScope
) : DefaultLifecycleObserver, OnApplyWindowInsetsListener {

    /**
     * Subclasses return the window whose decor fitting is turned off in onCreate.
     */
    protected abstract fun getWindow(): Window

    protected abstract fun getView(): View

    /**
     * These hold the last insets in pixels. onApplyWindowInsets and the animation callback share
     * them, so both rebuild the insets from the same values.
     */
    protected var insetLeft = 0
    protected var insetTop = 0
    protected var insetRight = 0
    protected var insetBottom = 0
    /**
     * False between an insets animation's onStart and onEnd. onApplyWindowInsets applies the
     * system-bars height fix only while it is true.
     */
    protected var isIdle = true

    /**
     * Starts as KeyboardOpened until the first onApplyWindowInsets call replaces it.
     */
    protected val mutableKeyboardState = MutableStateFlow<KeyboardState>(KeyboardState.KeyboardOpened)
    private val keyboardState: StateFlow<KeyboardState> = mutableKeyboardState

    protected companion object

    private fun setupEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false)
        // With decor fitting off, the view receives the system-bar and keyboard insets that the
        // listener then rewrites.
        attachInsetsListener()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        setupEdgeToEdge()
    }

    protected open fun attachInsetsAnimationCallback() {
        val animationCallback = object : WindowInsetsAnimationCompat.Callback(
            WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP
        ) {
            override fun onEnd(animation: WindowInsetsAnimationCompat) {
                super.onEnd(animation)
                isIdle = true
            }

            override fun onProgress(
                insets: WindowInsetsCompat,
                runningAnims: MutableList<WindowInsetsAnimationCompat>
            ): WindowInsetsCompat {
                //  Keep the bottom inset in sync with the animating keyboard
                val keyboardInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Takes the larger of the two heights. For example, bars of 48 and a keyboard of
                // 300 mid-animation give 300.
                insetBottom = max(systemBarsInsets.bottom, keyboardInsets.bottom)

                return WindowInsetsCompat.Builder(insets)
                    .setInsets(
                        WindowInsetsCompat.Type.systemBars(),
                        androidx.core.graphics.Insets.of(insetLeft, insetTop, insetRight, insetBottom)
                    )
                    .build()
            }

            override fun onStart(
                animation: WindowInsetsAnimationCompat,
                bounds: WindowInsetsAnimationCompat.BoundsCompat
            ): WindowInsetsAnimationCompat.BoundsCompat {
                // Marks an animation as running, so onApplyWindowInsets skips the height fix until
                // onEnd.
                isIdle = false
                return super.onStart(animation, bounds)
            }
        }
        ViewCompat.setWindowInsetsAnimationCallback(getView(), animationCallback)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        insetLeft = systemBarsInsets.left
        insetTop = systemBarsInsets.top
        insetRight = systemBarsInsets.right

        val keyboardInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        // The current bottom inset is kept while it matches the keyboard or the system bars
        val isImeInsetsInvalid = insetBottom == keyboardInsets.bottom

        val isSystemBarsInsetsInvalid = insetBottom == systemBarsInsets.bottom
        val state = keyboardState.value

        // The bottom is reset only when no animation is running, it still equals the bar height,
        // and the last published state is KeyboardClosed.
        val needSystemBarsHeightFix =
            insetBottom == systemBarsInsets.bottom && isIdle && state is KeyboardState.KeyboardClosed

        // The bottom is recomputed only when it matches neither height. For example, a stale 300
        // with a keyboard of 800 and bars of 48 becomes 800.
        if (!isImeInsetsInvalid && !isSystemBarsInsetsInvalid) {
            insetBottom = max(systemBarsInsets.bottom, keyboardInsets.bottom)
        }
        // A zero bottom falls back to the keyboard height, or to the bar height when the keyboard
        // height is zero. With bars of 48 and a keyboard of 0, a bottom of 0 becomes 48.
        if (insetBottom == 0 || needSystemBarsHeightFix) {
            insetBottom = if (keyboardInsets.bottom == 0) systemBarsInsets.bottom else keyboardInsets.bottom
        }

        mutableKeyboardState.value = (
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                KeyboardState.KeyboardClosed
            } else {
                KeyboardState.KeyboardHidden
            }
        )

        // Only the system-bars type is replaced with the stored values. Other inset types pass
        // through from the incoming insets unchanged.
        return WindowInsetsCompat.Builder(insets)
            .setInsets(
                WindowInsetsCompat.Type.systemBars(),
                androidx.core.graphics.Insets.of(insetLeft, insetTop, insetRight, insetBottom)
            )
            .build()
    }

    open fun attachInsetsListener() {
        ViewCompat.setOnApplyWindowInsetsListener(getView(), this)
        // Any earlier animation callback is cleared before the one chosen by
        // attachInsetsAnimationCallback is set.
        ViewCompat.setWindowInsetsAnimationCallback(getView(), null)
        attachInsetsAnimationCallback()
    }

    open fun detachInsetsListener() {
        // Removes both hooks. The stored insets and keyboard state keep their last values.
        ViewCompat.setOnApplyWindowInsetsListener(getView(), null)
        ViewCompat.setWindowInsetsAnimationCallback(getView(), null)
    }
}
