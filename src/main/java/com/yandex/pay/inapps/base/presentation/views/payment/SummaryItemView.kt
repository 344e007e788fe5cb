/*
 * Binds a SummaryItemStateView to a layout, and reapplies the whole state every time the state
 * property is assigned. In NORMAL it binds the item details (merchant name, product count,
 * clickability) and the formatted order total. In LOADING it makes the footer and container
 * transparent and hides the icon. Any other summary state leaves the views unchanged.
 */
package com.yandex.pay.inapps.base.presentation.views.payment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import view.animation.fadeIn
import view.animation.fadeOut
import app.binding.SplitDiscountBinding
import java.util.Currency
import strings.PluralResources
import app.summary.SummaryItemStateView
import ui.utils.getLocale
import ui.utils.hide

/**
 * A summary item showing the merchant, the number of products and the total amount.
 */
internal class SummaryItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val binding = SplitDiscountBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The initial default is stored without running the custom setter, so nothing is applied to
     * the views until the first assignment. Each later assignment re-renders, even when the value
     * is unchanged.
     */
    @Volatile
    var state: SummaryItemStateView = SummaryItemStateView.default
        set(value) {
            field = value
            applyState(value)
        }

    private fun applyState(state: SummaryItemStateView) {
        when (state.summaryState) {
            SummaryItemStateView.SummaryState.NORMAL -> {
                bindItemDetails(state)
                bindTotal(state)
            }
            SummaryItemStateView.SummaryState.LOADING -> {
                // Setting alpha rather than visibility keeps these views in the layout while they
                // are invisible.
                binding.footerLabel.alpha = 0f
                binding.container.alpha = 0f
                binding.icon.hide()
            }
            else -> {}
        }
    }

    private fun bindItemDetails(state: SummaryItemStateView) {
        binding.container.fadeIn()
        state.discountsMap[state.selectedDiscountType?.name]

        with(binding) {
            primaryLabel.visibility = View.GONE
            secondaryLabel.visibility = View.GONE
            discountView.fadeOut()
        }
        // A merchant name makes both the hint and balance labels visible. With no name, both are
        // gone and the hint text is cleared.
        if (state.merchantName != null) {
            binding.hintLabel.visibility = View.VISIBLE
            binding.balanceLabel.visibility = View.VISIBLE
            binding.hintLabel.text = state.merchantName
        } else {
            binding.hintLabel.visibility = View.GONE
            binding.balanceLabel.visibility = View.GONE
            binding.hintLabel.text = ""
        }
        // The count is passed twice: once to pick the plural form and once as the format argument.
        // For example, 3 fills the string chosen for quantity 3.
        if (state.countProducts > 0) {
            binding.amountLabel.text = resources.getQuantityString(
                PluralResources.cartItems,
                state.countProducts,
                state.countProducts
            )
            binding.amountLabel.visibility = View.VISIBLE
            binding.icon.visibility = View.VISIBLE
        } else {
            // This hides balanceLabel even if a merchant name made it visible above. It therefore
            // shows only when there is a name and at least one product.
            binding.balanceLabel.visibility = View.GONE
            binding.amountLabel.text = ""
            binding.amountLabel.visibility = View.GONE
            binding.icon.visibility = View.GONE
        }
        // Clickability follows the state through isEnabled.
        isEnabled = state.isClickable
    }

    private fun bindTotal(state: SummaryItemStateView) {
        binding.footerLabel.fadeIn()
        state.discountsMap[state.selectedDiscountType?.name]
        val price = state.orderSum
        // Currency.getInstance throws IllegalArgumentException when the code is not a supported
        // ISO 4217 currency code.
        val currency = Currency.getInstance(state.currencyCode.toString())
        // The total is formatted with the context's locale and the resolved currency.
        binding.footerLabel.text = price.formatForCurrency(
            locale = context.getLocale(),
            currency = currency
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never taken; measuring always uses the default path.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
