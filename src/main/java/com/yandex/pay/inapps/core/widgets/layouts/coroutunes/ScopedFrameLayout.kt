/*
 * Gives a FrameLayout a coroutine scope on the main dispatcher that follows the view's window
 * lifecycle. On attach, the scope is rebuilt if it was cancelled and is then passed to
 * onScopeAttached. On detach, the subclass cleanup hook runs before the scope is cancelled.
 * Coroutines launched in the scope therefore end when the view leaves the window.
 */
package com.yandex.pay.inapps.core.widgets.layouts.coroutunes

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

abstract class ScopedFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Built with the view and rebuilt on attach if a previous detach cancelled it. An active
     * scope, including one a subclass assigned, is passed as is.
     */
    protected var scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A scope cancelled by an earlier detach would reject new work, so a replacement is
        // created here before subclasses receive it.
        if (!scope.isActive) scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        onScopeAttached(scope)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This runs while the scope is still active, and the cancel on the next line follows it.
        onDetachedCleanup()
        scope.coroutineContext.cancel()
    }

    protected open fun onDetachedCleanup() {}
    protected open fun onScopeAttached(coroutineScope: CoroutineScope) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
