/*
 * Custom layout that shows split payment plans with an on/off switch and an info icon, and passes
 * user actions to handlers set by its owner. A click on the switch goes through onEnablingToggled
 * to enablingHandler, and a tap on the icon goes to splitInfoHandler. Plan-list handlers are
 * handed straight to the plans list view. The two stored handlers may be replaced or cleared at
 * any time, and a null handler just drops the action. Attaching a coroutine scope starts nothing.
 */
package com.yandex.pay.inapps.feature.splitview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import com.yandex.pay.inapps.core.widgets.layouts.coroutunes.ScopedConstraintLayout
import split.view.binding.SplitPlansBinding
import kotlinx.coroutines.CoroutineScope
import plans.PlanChange
import ui.utils.setDebouncedClickListener

class SplitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScopedConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = SplitPlansBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    private var enablingHandler: ((isSplitEnabled: Boolean) -> Unit)? = null
    private var splitInfoHandler: (() -> Unit)? = null

    init {
        // Sets the switch animation to SWITCH_ANIMATION_DURATION, which is 50 ms.
        binding.switchView.animationDuration = SWITCH_ANIMATION_DURATION
        binding.switchView.setOnClickListener {
            onEnablingToggled()
        }

        // Taps go through a debounced listener with an 800 ms interval before the info handler is
        // called.
        binding.planIcon.setDebouncedClickListener(intervalMillis = 800) {
            splitInfoHandler?.invoke()
        }
    }

    /**
     * No coroutine work is started when a scope is attached.
     */
    override fun onScopeAttached(coroutineScope: CoroutineScope) = Unit

    fun setupEnablingHandler(
        handler: ((isSplitEnabled: Boolean) -> Unit)?
    ) {
        this.enablingHandler = handler
    }

    fun setupSplitInfoHandler(
        handler: (() -> Unit)?
    ) {
        this.splitInfoHandler = handler
    }

    fun setupPaymentIncreasedHintClickHandler(
        handler: () -> Unit
    ) {
        // Delegated to the plans list. This view keeps no reference to the handler.
        binding.plansList.setupPaymentIncreasedHintClickHandler(handler)
    }

    fun setupPlanChangingHandler(
        handler: ((change: PlanChange) -> Unit)?
    ) {
        binding.plansList.setupPlanChangingHandler(handler)
    }

    private fun onEnablingToggled() {
        val isEnabled = binding.switchView.isChecked
        // The handler gets the negation of isChecked as read at click time. For example, isChecked
        // true leads to enablingHandler(false).
        enablingHandler?.invoke(!isEnabled)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never true: measuring always goes through the superclass.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object {
        const val SWITCH_ANIMATION_DURATION = 50L
    }
}
