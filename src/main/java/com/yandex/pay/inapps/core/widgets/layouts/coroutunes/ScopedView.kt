/*
 * Gives a plain View a main-dispatcher coroutine scope that follows its window attachment. On
 * attach, the scope is revived if it was cancelled and handed to onScopeAttached. On detach, the
 * scope is cancelled with no cleanup hook beforehand.
 */
package com.yandex.pay.inapps.core.widgets.layouts.coroutunes

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

abstract class ScopedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Built with the view, and built again on attach once a detach has cancelled it.
     */
    protected var scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Cancellation leaves isActive false for good, so a reattached view needs a new scope here
        // before onScopeAttached gets it.
        if (!scope.isActive) scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        onScopeAttached(scope)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The scope object stays in the field after this call, and the next attach replaces it
        // because it is no longer active.
        scope.coroutineContext.cancel()
    }

    protected open fun onScopeAttached(coroutineScope: CoroutineScope) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
