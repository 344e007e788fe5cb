package com.yandex.pay.inapps.feature.splitview.parts.list

import android.content.Context
import android.util.AttributeSet
import com.yandex.pay.inapps.feature.splitview.anim.AnimatedItemState
import plans.PlanChange
import splitview.ui.AnimatedItemView
import splitview.ui.AnimatedListLayout
import ui.splitview.SplitPlanView

/**
 * The animated list of split plans: each plan is a [SplitPlanView], and a selected plan is
 * reported as a change to the plan with its label.
 */
internal class SplitPlansAnimatedList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AnimatedListLayout(context, attrs, defStyle) {

    private var paymentIncreasedHintClickHandler: () -> Unit = {}
    private var planChangingHandler: ((change: PlanChange) -> Unit)? = null

    fun setupPaymentIncreasedHintClickHandler(handler: () -> Unit) {
        paymentIncreasedHintClickHandler = handler
    }

    fun setupPlanChangingHandler(handler: ((change: PlanChange) -> Unit)?) {
        planChangingHandler = handler
    }

    override fun createItemView(state: AnimatedItemState): AnimatedItemView = SplitPlanView(
        context,
        onPaymentIncreasedHintClick = { paymentIncreasedHintClickHandler() },
        onPlanSelect = { planChangingHandler?.invoke(PlanChange(it.label)) },
    )
}
