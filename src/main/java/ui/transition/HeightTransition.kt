/*
 * Animates a bottom sheet's height during a scene change and runs inflated hide animators on the
 * outgoing view and show animators on the incoming one. All sizes are read once, at construction,
 * from the container holder. The framework calls captureStartValues and captureEndValues for each
 * view. It then calls createAnimator, which returns one set for views present in both scenes. That
 * set runs the height animator on the sheet view together with the other animators for 400 ms, and
 * onFinished runs when it ends.
 */
package ui.transition

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.transition.Transition
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.updateLayoutParams
import app.res.dimens.DimenIds
import app.resourceids.DrawableIds
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetContainerHolder
import kotlin.math.min

/**
 * Transition that animates the height of the bottom sheet view while
 * playing the hide animators on the start view and the show animators on the end view.
 */
internal class HeightTransition(
    private val showAnimatorId: Int = DrawableIds.drawableSecond,
    private val hideAnimatorId: Int = DrawableIds.drawableFourth,
    bottomSheetContainerHolderResolver: () -> BottomSheetContainerHolder,
) : Transition() {

    /**
     * Each field calls the resolver again, and all are read only here, so a later container resize
     * is not picked up; for example, a 1000 px container and a 48 px offset give maxHeight 1000
     * and collapsedHeight 952.
     */
    private val topOffset: Int =
        bottomSheetContainerHolderResolver().sheetResources.getDimensionPixelSize(DimenIds.dimen01)
    private val maxHeight: Int =
        bottomSheetContainerHolderResolver().sheetContainer.height
    private val collapsedHeight: Int =
        bottomSheetContainerHolderResolver().sheetContainer.height - topOffset
    private val targetView: View =
        bottomSheetContainerHolderResolver().sheetView
    var onFinished: () -> Unit = {}
        private set

    private fun getDisplaySize(view: View) =
        Point().apply {
            (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(
                this
            )
        }

    /**
     * The width is forced to the display width and the height may not exceed availableHeight, so
     * the result is the content's wrap height capped at that bound.
     */
    private fun measureHeight(view: View, availableHeight: Int): Int {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(getDisplaySize(view).x, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST)
        )
        return view.measuredHeight
    }

    private fun createHeightAnimator(startHeight: Int): ValueAnimator {
        // Measure the wrap-content height, then restore the current height before animating.
        val currentHeight = targetView.height
        // Switching to WRAP_CONTENT lets the measure report the natural height, and restoring
        // currentHeight right after keeps the sheet from jumping before the first frame.
        targetView.updateLayoutParams { height = ViewGroup.LayoutParams.WRAP_CONTENT }
        val endHeight = measureHeight(targetView, maxHeight)
        targetView.updateLayoutParams { height = currentHeight }
        return ValueAnimator.ofInt(startHeight, endHeight).apply {
            addUpdateListener { animation ->
                targetView.updateLayoutParams { height = animation.animatedValue as Int }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Returning to WRAP_CONTENT at the end lets the sheet follow later content
                    // changes instead of keeping the last animated pixel value.
                    targetView.updateLayoutParams { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                }
            })
        }
    }

    private fun loadShowAnimators(view: View): List<Animator> {
        // The resource must inflate to an AnimatorSet or the cast throws; only its children are
        // kept, each retargeted to the view, so they run under the outer set's timing.
        return (AnimatorInflater.loadAnimator(view.context, showAnimatorId) as AnimatorSet)
            .childAnimations
            .onEach { it.setTarget(view) }
    }

    private fun loadHideAnimators(view: View): List<Animator> {
        return (AnimatorInflater.loadAnimator(view.context, hideAnimatorId) as AnimatorSet)
            .childAnimations
            .onEach { it.setTarget(view) }
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        with(transitionValues) {
            values[PROPERTY_HEIGHT] = measureHeight(view, collapsedHeight)
            values[PROPERTY_VIEW_TYPE] = VIEW_TYPE_END
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        with(transitionValues) {
            values[PROPERTY_HEIGHT] = view.height
            values[PROPERTY_VIEW_TYPE] = VIEW_TYPE_START
        }
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Views present in only one scene get no animation.
        if (startValues == null || endValues == null) return null

        // The top offset is added back to the captured height and the sum is capped, so a 600 px
        // start view gives 648, while 980 px gives min(1028, 1000) = 1000.
        val startHeight = min(startValues.values[PROPERTY_HEIGHT] as Int + topOffset, maxHeight)
        val animators = mutableListOf<Animator>()
        animators.add(createHeightAnimator(startHeight))
        animators.addAll(loadHideAnimators(startValues.view))
        animators.addAll(loadShowAnimators(endValues.view))

        val transitionAnimatorSet = AnimatorSet().apply {
            // Setting the duration on the set applies it to every child, overriding durations from
            // the inflated resources.
            duration = ANIMATION_DURATION_MS
            playTogether(animators)
        }
        transitionAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onFinished()
            }
        })
        return transitionAnimatorSet
    }

    override fun getTransitionProperties(): Array<String> = TRANSITION_PROPERTIES

    companion object {

        private const val ANIMATION_DURATION_MS = 400L

        /**
         * Keys carry a transition-specific prefix so they do not clash with values stored by other
         * transitions on the same views.
         */
        private const val PROPERTY_HEIGHT = "heightTransition:height"
        private const val PROPERTY_VIEW_TYPE = "heightTransition:viewType"

        private const val VIEW_TYPE_START = "start"
        private const val VIEW_TYPE_END = "end"

        private val TRANSITION_PROPERTIES = arrayOf(
            PROPERTY_HEIGHT,
            PROPERTY_VIEW_TYPE
        )
    }
}
