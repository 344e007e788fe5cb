/*
 * Shows payment items in a vertical RecyclerView. Its adapter combines two delegates, and each one
 * sends item clicks to one of this view's private handlers. Those handlers pass the id on to an
 * optional listener. The init block sets the layout manager, themed background and divider
 * decoration, then attaches the adapter and runs AdapterSetup on the view.
 */
package com.yandex.pay.inapps.core.widgets.payments

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cards.CardSelectionDelegate
import cards.CardSelectionDelegateAlt
import com.yandex.pay.inapps.core.widgets.payments.contracts.BasePaymentContract
import com.yandex.pay.inapps.core.widgets.view.ListDividerDecoration
import delegates.AdapterSetup
import delegates.DelegatingAdapter
import app.res.dimens.DimenIds
import app.ids.CardId
import app.ids.Id
import app.resourceids.IconIds
import utils.getThemeDrawable

class BasePaymentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * The delegates receive method references to this view's click handlers, which ties item
     * clicks to the listener fields below.
     */
    private val adapter = DelegatingAdapter(
        arrayOf(
            CardSelectionDelegate.create(::onCardClick),
            CardSelectionDelegateAlt.create(::onSbpTokenClick)
        ),
        PaymentContractDiffCallback()
    )

    /**
     * Stays null until assigned, and card clicks are ignored while it is null.
     */
    private var onCardClickListener: ((CardId) -> Unit)? = null

    /**
     * Stays null until assigned, and clicks from the second delegate are ignored while it is null.
     */
    private var onSbpTokenClickListener: ((Id) -> Unit)? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        background = context.getThemeDrawable(IconIds.paymentsBackground)

        // A single pixel size is used for both the regular and the section divider heights.
        val dividerDecorationSize = context.resources.getDimensionPixelSize(DimenIds.dimen04)
        addItemDecoration(
            ListDividerDecoration(
                context = context,
                dividerHeight = dividerDecorationSize,
                sectionDividerHeight = dividerDecorationSize
            )
        )

        // AdapterSetup.setup receives the view after the adapter is already attached.
        setAdapter(adapter)
        AdapterSetup.setup(this)
    }

    private fun onSbpTokenClick(id: Id) {
        onSbpTokenClickListener?.invoke(id)
    }

    /**
     * Because of the safe call, a click does nothing until a listener is set.
     */
    private fun onCardClick(id: CardId) {
        onCardClickListener?.invoke(id)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Compares BasePaymentContract items when the adapter's list changes.
     */
    private class PaymentContractDiffCallback: DiffUtil.ItemCallback<BasePaymentContract>() {
        // No stable identity: every item is treated as a new one.
        override fun areItemsTheSame(oldItem: BasePaymentContract, newItem: BasePaymentContract): Boolean {
            return false
        }

        /**
         * Content equality depends on how BasePaymentContract defines equals.
         */
        override fun areContentsTheSame(oldItem: BasePaymentContract, newItem: BasePaymentContract): Boolean {
            return oldItem == newItem
        }
    }

}
