/*
 * Parcelable cart arguments: total, currency and items; each item parcels through its own
 * subclass's @Parcelize code.
 */
package com.yandex.pay.inapps.base.presentation.features.cart.api.models

import android.os.Parcelable
import com.yandex.pay.inapps.core.finances.FinancialAmount
import kotlinx.parcelize.Parcelize
import app.settings.CurrencyCode

@Parcelize
data class CartArgs(
    val totalAmount: FinancialAmount,
    val currencyCode: CurrencyCode,
    val items: List<CartItem>,
) : Parcelable
