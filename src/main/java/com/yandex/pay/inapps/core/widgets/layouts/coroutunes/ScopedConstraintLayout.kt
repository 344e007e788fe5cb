/*
 * Ties a main-thread coroutine scope to window attachment for ConstraintLayout subclasses. Each
 * attach makes sure the scope is live and passes it to onScopeAttached, where subclasses start
 * their work. On detach, onDetachedCleanup runs first and then the scope's job is cancelled, which
 * stops every coroutine launched in it. Because the scope uses a SupervisorJob, one failing child
 * does not cancel its siblings.
 */
package com.yandex.pay.inapps.core.widgets.layouts.coroutunes

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

abstract class ScopedConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Built with the view and rebuilt on attach when a previous detach has cancelled it.
     * Otherwise every attach passes this same scope.
     */
    protected var scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After a cancel, isActive stays false, so a view that is detached and attached again gets
        // a new scope rather than one that cannot run new work.
        if (!scope.isActive) scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        onScopeAttached(scope)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetachedCleanup()
        // Cancelling after onDetachedCleanup means the scope is still live while the subclass
        // cleans up.
        scope.coroutineContext.cancel()
    }

    /**
     * Hook that does nothing by default and runs on detach, before the scope is cancelled.
     */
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
