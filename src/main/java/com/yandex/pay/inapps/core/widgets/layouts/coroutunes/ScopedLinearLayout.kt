/*
 * Gives a LinearLayout a coroutine scope that exists only while the view is attached. Each attach
 * creates a new main-thread scope, stores it, and passes it to the abstract onScopeAttached.
 * Detach cancels the scope, clears it, and then calls onDetachedCleanup.
 */
package com.yandex.pay.inapps.core.widgets.layouts.coroutunes

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class ScopedLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Holds a value only between attach and detach, and is null at any other time.
     */
    protected var scope: CoroutineScope? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new scope is made on every attach and stored before onScopeAttached runs, so the field
        // and the argument refer to the same instance.
        onScopeAttached(
            CoroutineScope(SupervisorJob() + Dispatchers.Main)
                .also {
                    scope = it
                }
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unlike in the other scoped layouts, the scope is cancelled and cleared before
        // onDetachedCleanup, so the cleanup sees a null scope.
        scope?.cancel()
        scope = null
        onDetachedCleanup()
    }

    /**
     * Every subclass must implement this hook to start its attach-time work.
     */
    protected abstract fun onScopeAttached(coroutineScope: CoroutineScope)
    protected open fun onDetachedCleanup() {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
