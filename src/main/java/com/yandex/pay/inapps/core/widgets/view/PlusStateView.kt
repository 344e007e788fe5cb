/*
 * Immutable view model that pairs a display state with a points count. The companion holds shared
 * preset instances for the no-limit and limit-reached states, both with zero points.
 */
package com.yandex.pay.inapps.core.widgets.view

data class PlusStateView(
    val viewState: ViewState,
    val points: Int,
    private val trialEditable: Boolean,
) {

    companion object {
        private val NO_LIMIT_STATE = PlusStateView(
            viewState = ViewState.NO_LIMIT,
            points = 0,
            trialEditable = false,
        )

        private val LIMIT_REACHED_STATE = PlusStateView(
            viewState = ViewState.LIMIT_REACHED,
            points = 0,
            trialEditable = false
        )

        /**
         * Returns the same shared instance on every call.
         */
        fun getNoLimitState(): PlusStateView = NO_LIMIT_STATE
    }

    enum class ViewState {
        PLUS_POINTS, ALMOST_LIMIT, LIMIT_REACHED, NO_LIMIT, PLUS_AFTER_TRIAL
    }
}
