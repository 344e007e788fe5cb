/*
 * Provides an animated item view that inflates the split details layout and wires clicks, so
 * tapping the root passes the bound plan item to onPlanSelect. Applying a state and creating an
 * animator both cast the state to SplitPlanViewItem and only rebind the click listener.
 * animateState returns no animator, so createAnimator falls back to an empty AnimatorSet.
 */
package ui.splitview

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import splitview.ui.AnimatedItemView
import splitview.ui.AnimationKind
import split.view.binding.SplitDetailsBinding
import com.yandex.pay.inapps.feature.splitview.anim.AnimatedItemState

internal class SplitPlanView(
    context: Context,
    private val onPaymentIncreasedHintClick: () -> Unit,
    private val onPlanSelect: (SplitPlanViewItem) -> Unit,
): AnimatedItemView(context) {
    private val binding = SplitDetailsBinding.inflate(LayoutInflater.from(context), this)
    init {
        binding.progressView.setOnPaymentIncreasedHintClick(onPaymentIncreasedHintClick)
    }

    override fun applyState(state: AnimatedItemState) {
        // The cast throws ClassCastException if the base class passes any other AnimatedItemState
        // type.
        bindState(state as SplitPlanViewItem)
    }

    override fun createAnimator(
        state: AnimatedItemState,
        actions: AnimationKind
    ): Animator {
        return animateState(state as SplitPlanViewItem, actions) ?: AnimatorSet()
    }

    fun bindState(state: SplitPlanViewItem) {
        bindClickListener(state)
    }

    fun animateState(
        state: SplitPlanViewItem,
        actions: AnimationKind
    ): Animator? {
        bindClickListener(state)
        return null
    }

    /**
     * Each bind replaces the previous listener, so a click always reports the most recently bound
     * state.
     */
    private fun bindClickListener(state: SplitPlanViewItem) {
        binding.root.setOnClickListener {
            handleClick(state, it)
        }
    }

    private fun handleClick(state: SplitPlanViewItem, view: View) {
        onPlanSelect(state)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val tryForcedMeasure = true
        if (!tryForcedMeasure) {
            setMeasuredDimension(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private companion object
}
