/*
 * Describes how the order summary item is shown: merchant, currency, order sum, discounts,
 * clickability and product count, with a loading default.
 */
package app.summary

import app.settings.CurrencyCode
import com.yandex.pay.inapps.core.finances.FinancialAmount

public data class SummaryItemStateView(
    val summaryState: SummaryState,
    val merchantName: String?,
    val currencyCode: CurrencyCode,
    val orderSum: FinancialAmount,
    val selectedDiscountType: DiscountType?,
    val discountsMap: Map<String, Int>,
    val isClickable: Boolean,
    val countProducts: Int,
) {
    public companion object {
        /**
         * Starting value before any data arrives: LOADING state, RUB, zero sum, no merchant or
         * discount, not clickable and zero products.
         */
        public val default: SummaryItemStateView = SummaryItemStateView(
            summaryState = SummaryState.LOADING,
            merchantName = null,
            currencyCode = CurrencyCode.RUB,
            orderSum = FinancialAmount.zero,
            selectedDiscountType = null,
            discountsMap = emptyMap(),
            isClickable = false,
            countProducts = 0,
        )
    }

    public enum class SummaryState {
        NORMAL,
        LOADING,
    }

    /**
     * SPLIT is the only constant, so any non-null selectedDiscountType is SPLIT.
     */
    public enum class DiscountType {
        SPLIT,
    }
}
