/*
 * Animates a vertical list of item views from one list of item states to the next, matching items
 * by label. Each emitted list is diffed against the current entries into new, updated and removed
 * ones. Removed rows play a removal animation first. The children are then rebuilt in the new
 * order under a bounds transition, and the add and update animations run together last. The list
 * is animated only after a coroutine scope is attached, and one list is handled at a time.
 */
package splitview.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.yandex.pay.inapps.core.widgets.layouts.coroutunes.ScopedLinearLayout
import com.yandex.pay.inapps.feature.splitview.anim.AnimatedItemState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal abstract class AnimatedListLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : ScopedLinearLayout(context, attrs, defStyle) {

    /**
     * With no replay and one buffer slot, a list that arrives while another waits replaces the
     * waiting one, so quick successive lists skip the states in between.
     */
    private val updates = MutableSharedFlow<List<AnimatedItemState>>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    init {
        orientation = LinearLayout.VERTICAL
    }

    protected abstract fun createItemView(state: AnimatedItemState): AnimatedItemView

    private var currentEntries: List<ListEntry> = emptyList()

    private data class ListEntry(
        val state: AnimatedItemState,
        val view: AnimatedItemView
    )

    /**
     * animateChanges suspends until the whole animation sequence finishes, so the collector never
     * starts a second animation over a running one.
     */
    override fun onScopeAttached(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            updates.collect { animateChanges(it) }
        }
    }

    /**
     * For example, current [A, B] and new state [B, C]: C is new, B is updated with its new state
     * and A is removed; A fades out, the children become [B, C], then C's add and B's update
     * animations run.
     */
    private suspend fun animateChanges(newState: List<AnimatedItemState>) =
        suspendCancellableCoroutine<Unit> { continuation ->
            val changes = computeEntryChanges(newState)
            val animators = createAnimators(changes)

            // New and updated entries in the order of the new state
            val newEntriesSorted = newState.mapNotNull { state ->
                (changes.newEntries + changes.updatedEntries).firstOrNull { it.state.label == state.label }
            }

            // Children are rebuilt only after every removal animation ends or is cancelled, so
            // removed views are gone before the reorder.
            animators.removeAnimator.doOnEndOrCancel {
                val transition = ChangeBounds()

                removeAllViews()
                newEntriesSorted.forEach { addView(it.view) }

                // Do not apply tranistion if entries are removed
                if (changes.removedEntries.isEmpty()) {
                    for (updatedEntry in changes.updatedEntries) {
                        transition.addTarget(updatedEntry.view)
                    }
                }

                transition.doOnTransitionEnd {
                    animators.updateAnimator.doOnEndOrCancel {
                        // The lambda is the cancellation handler of resume: it runs only if the
                        // coroutine was already cancelled, and then snaps every view to its final
                        // state.
                        continuation.resume(Unit) {
                            applyEntriesDirect(newEntriesSorted)
                        }
                    }
                    animators.updateAnimator.start()
                }

                transition.addTarget(this)
                transition.duration = 250L
                transition.interpolator = LinearInterpolator()
                TransitionManager.beginDelayedTransition(this, transition)
            }
            animators.removeAnimator.start()

            // This is set as soon as the removal starts, before any animation ends.
            currentEntries = newEntriesSorted
        }

    private inner class EntryChanges(
        val newEntries: List<ListEntry>,
        val updatedEntries: List<ListEntry>,
        val removedEntries: List<ListEntry>,
    )

    /**
     * Updated entries keep their existing view and order but carry the new state. New entries get
     * a freshly created view.
     */
    private fun computeEntryChanges(
        newState: List<AnimatedItemState>
    ): EntryChanges {
        val newEntries = newState
            .filter { newStateEntry ->
                currentEntries.none { it.state.label == newStateEntry.label }
            }
            .map { newStateEntry ->
                val view = createItemView(newStateEntry)

                // Gives each created view a fresh id.
                view.id = View.generateViewId()

                ListEntry(
                    state = newStateEntry,
                    view = view
                )
            }

        val removedEntries = currentEntries.filter { listEntry ->
            newState.none { listEntry.state.label == it.label }
        }

        val updatedEntries = currentEntries.mapNotNull { currentEntry ->
            newState
                .firstOrNull { currentEntry.state.label == it.label }
                ?.let { currentEntry.copy(state = it) }
        }

        return EntryChanges(newEntries, updatedEntries, removedEntries)
    }

    private inner class AnimatorPair(
        val updateAnimator: Animator,
        val removeAnimator: Animator
    )

    private fun createAnimators(changes: EntryChanges): AnimatorPair {
        /**
         * Each removed view detaches itself when its own animator ends or is cancelled, before the
         * whole set finishes.
         */
        val removeAnimators = changes.removedEntries.map { listEntry ->
            listEntry.view
                .createAnimator(listEntry.state, AnimationKind.REMOVE)
                .doOnEndOrCancel { removeView(listEntry.view) }
        }

        val addAnimators = changes.newEntries.map { listEntry ->
            listEntry.view
                .createAnimator(listEntry.state, AnimationKind.ADD)
                .apply { duration = 300 }
        }

        val updateAnimators = changes.updatedEntries.map { listEntry ->
            listEntry.view
                .createAnimator(listEntry.state, AnimationKind.UPDATE)
                .apply { duration = 300 }
        }

        return AnimatorPair(
            updateAnimator = AnimatorSet().apply {
                interpolator = LinearInterpolator()
                playTogether(addAnimators + updateAnimators)
            },
            removeAnimator = AnimatorSet().apply {
                interpolator = LinearInterpolator()
                playTogether(removeAnimators)
                // An AnimatorSet duration is applied to every child, so all removals take 250 ms
                // whatever createAnimator set.
                duration = 250L
            }
        )
    }

    /**
     * Puts the views in the given order and applies each state without animation.
     */
    private fun applyEntriesDirect(entries: List<ListEntry>) {
        removeAllViews()
        entries.forEach { entry ->
            addView(entry.view)
            with(entry) { view.applyState(state) }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
