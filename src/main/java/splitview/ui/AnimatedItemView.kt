/*
 * Base for a row view in an animated list: the list asks it to jump straight to an item state or
 * to build an animator that moves it to that state for an add, update or removal.
 */
package splitview.ui

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.yandex.pay.inapps.core.widgets.layouts.coroutunes.ScopedConstraintLayout
import com.yandex.pay.inapps.feature.splitview.anim.AnimatedItemState

internal abstract class AnimatedItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScopedConstraintLayout(context, attrs, defStyleAttr) {

    abstract fun applyState(state: AnimatedItemState)
    /**
     * The list may override the returned animator's duration and adds its own listeners, so it
     * must not be started here.
     */
    abstract fun createAnimator(state: AnimatedItemState, type: AnimationKind): Animator

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
