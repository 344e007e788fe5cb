package com.yandex.pay.inapps.base.presentation.views.payment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import animation.fadeIn
import animation.fadeOut
import app.binding.SplitDiscountBinding
import java.util.Currency
import plurals.PluralIds
import app.summary.SummaryItemStateView
import utils.getLocale
import utils.hide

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
     * Each assignment redraws the view at once through applyState. The default state is not drawn
     * until the first assignment.
     */
    @Volatile
    var state: SummaryItemStateView = SummaryItemStateView.getDefault()
        set(value) {
            field = value
            applyState(value)
        }

    /**
     * LOADING sets the total and label alpha to 0 rather than hiding them, so they keep their
     * layout space. Any other summary state leaves the view as it was.
     */
    private fun applyState(state: SummaryItemStateView) {
        when (state.summaryState) {
            SummaryItemStateView.SummaryState.NORMAL -> {
                bindItemDetails(state)
                bindTotal(state)
            }
            SummaryItemStateView.SummaryState.LOADING -> {
                binding.ypayTotal.alpha = 0f
                binding.ypayContainerLabel.alpha = 0f
                binding.ypayCardItemAccessoryImage.hide()
            }
            else -> {}
        }
    }

    private fun bindItemDetails(state: SummaryItemStateView) {
        binding.ypayContainerLabel.fadeIn()
        state.discountsMap[state.selectedDiscountType]

        with(binding) {
            primaryLabel.visibility = View.GONE
            secondaryLabel.visibility = View.GONE
            ypaySummaryViewSplitDiscount.fadeOut()
        }
        // A null merchant name hides both the hint and balance labels and clears the hint text.
        if (state.merchantName != null) {
            binding.hintLabel.visibility = View.VISIBLE
            binding.balanceLabel.visibility = View.VISIBLE
            binding.hintLabel.text = state.merchantName
        } else {
            binding.hintLabel.visibility = View.GONE
            binding.balanceLabel.visibility = View.GONE
            binding.hintLabel.text = ""
        }
        // A count of zero or less also hides the balance label, even if a merchant name just made
        // it visible. The count serves as both the plural selector and the format argument.
        if (state.countProducts > 0) {
            binding.amountLabel.text = resources.getQuantityString(
                PluralIds.itemCount,
                state.countProducts,
                state.countProducts
            )
            binding.amountLabel.visibility = View.VISIBLE
            binding.ypayCardItemAccessoryImage.visibility = View.VISIBLE
        } else {
            binding.balanceLabel.visibility = View.GONE
            binding.amountLabel.text = ""
            binding.amountLabel.visibility = View.GONE
            binding.ypayCardItemAccessoryImage.visibility = View.GONE
        }
        // Clickability is updated only on the NORMAL path; LOADING keeps the previous enabled
        // flag.
        isEnabled = state.clickable
    }

    private fun bindTotal(state: SummaryItemStateView) {
        binding.ypayTotal.fadeIn()
        state.discountsMap[state.selectedDiscountType]
        val price = state.amount
        // The code must be a valid ISO 4217 currency code; Currency.getInstance throws
        // IllegalArgumentException for an unknown one.
        val currency = Currency.getInstance(state.currencyCode.toString())
        binding.ypayTotal.text = price.formatForCurrency(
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
