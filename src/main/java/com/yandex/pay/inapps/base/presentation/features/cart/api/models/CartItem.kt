/*
 * Models one cart line as one of four sealed subtypes, each fixing its own sortIndex: Item 0,
 * Coupon 1, Discount 2, Shipping 3, so sorting by it puts lines in that order. Only Item carries a
 * quantity.
 */
package com.yandex.pay.inapps.base.presentation.features.cart.api.models

import android.os.Parcelable
import com.yandex.pay.inapps.core.finances.FinancialAmount
import kotlinx.parcelize.Parcelize
import app.settings.CurrencyCode

sealed class CartItem(
    val amount: FinancialAmount,
    val currencyCode: CurrencyCode,
    val sortIndex: Int,
    val quantity: Quantity? = null,
    private val description: String? = null,
) : Parcelable {

    /**
     * Quantity is required here, unlike the other subtypes.
     */
    @Parcelize
    class Item(
        val name: String,
        private val itemAmount: FinancialAmount,
        private val itemCurrencyCode: CurrencyCode,
        private val itemQuantity: Quantity,
    ) : CartItem(
        amount = itemAmount,
        currencyCode = itemCurrencyCode,
        sortIndex = 0,
        quantity = itemQuantity,
    )

    @Parcelize
    class Coupon(
        val name: String?,
        private val couponAmount: FinancialAmount,
        private val couponCurrencyCode: CurrencyCode,
    ) : CartItem(
        amount = couponAmount,
        currencyCode = couponCurrencyCode,
        sortIndex = 1,
    )

    @Parcelize
    class Discount(
        val name: String?,
        private val discountAmount: FinancialAmount,
        private val discountCurrencyCode: CurrencyCode,
    ) : CartItem(
        amount = discountAmount,
        currencyCode = discountCurrencyCode,
        sortIndex = 2,
    )

    @Parcelize
    class Shipping(
        private val shippingAmount: FinancialAmount,
        private val shippingCurrencyCode: CurrencyCode,
    ) : CartItem(
        amount = shippingAmount,
        currencyCode = shippingCurrencyCode,
        sortIndex = 3,
    )
}
