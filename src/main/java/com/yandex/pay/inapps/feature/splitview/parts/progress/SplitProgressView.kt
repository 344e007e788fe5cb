package com.yandex.pay.inapps.feature.splitview.parts.progress

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The payments progress of a split plan; a tap on it asks for the hint on increased payments.
 */
class SplitProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    fun setOnPaymentIncreasedHintClick(handler: () -> Unit) = setOnClickListener { handler() }
}
