/*
 * Models the states of a payment transaction as a closed set of variants, so a `when` over them
 * can be exhaustive. Stateless outcomes such as Idle, Completed and Cancelled are singleton
 * objects. Every other state is a data class carrying the values its step needs, such as a URL,
 * tokens or budgets. Nested TransactionData bundles order, cart and payment-method details for
 * attaching to an error.
 */
package com.yandex.pay.inapps.domain.usecases.transaction.models

import app.contact.BillingEmailBridge
import app.results.PaymentError
import plans.PlanChange
import resources.StringRes
import app.settings.CurrencyCode
import checkout.Cart
import cashback.CashbackBatchEntry
import discount.Discounts.DiscountMethod
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.OrderId
import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod
import com.yandex.pay.inapps.core.finances.FinancialAmount
import com.yandex.pay.inapps.presentation.features.paymentflow.result.success.PaymentResultSuccessData
import events.SharedEventHolder
import network.models.phone.Phone
import transaction2.TransactionId

internal sealed interface TransactionState {

    object Idle : TransactionState

    /**
     * All three parameters have defaults: the title and subtitle fall back to StringRes resource
     * ids, and the back button stays enabled unless a caller turns it off.
     */
    data class Loading(
        val titleTextId: Int = StringRes.defaultLoadingTitle,
        val subTitleTextId: Int = StringRes.defaultLoadingSubtitle,
        val isBackButtonEnabled: Boolean = true
    ) : TransactionState

    object Completed : TransactionState

    data class BillingEmailRequest(
        val billingEmailBridge: BillingEmailBridge
    ) : TransactionState

    /**
     * Currency is a plain String here, while TransactionData uses the CurrencyCode type.
     */
    data class AddNewCardChallenge(
        val isCardBindAvailable: Boolean,
        val purchaseToken: String,
        val orderAmount: FinancialAmount,
        val currencyCode: String
    ) : TransactionState

    data class Fingerprinting(
        val url: String
    ) : TransactionState

    /**
     * Only challengeUrl is required; headers, cookies and the JavaScript interface names default
     * to empty collections.
     */
    data class ThreeDSChallenge(
        val challengeUrl: String,
        val headers: Map<String,String> = emptyMap(),
        val cookies: List<String> = emptyList(),
        val postMessageJavascriptInterfaces: List<String> = emptyList()
    ) : TransactionState

    /**
     * Phone and secondsToRetry may be null; nothing here bounds or checks the two budgets.
     */
    data class TfaCodeChallenge(
        val transactionId: TransactionId,
        val phone: Phone?,
        val retryBudget: Int,
        val submitBudget: Int,
        val secondsToRetry: Int?,
    ) : TransactionState

    data class NewSbpTokenRequest(
        val qrUrl: String,
        val trustPurchaseToken: String?,
        val bankSelectionBridge: SharedEventHolder? = null,
    ) : TransactionState

    object Cancelled : TransactionState

    /**
     * TransactionData defaults to null, so an error can be raised without order context.
     */
    data class Error(
        val exception: PaymentError,
        val transactionData: TransactionData? = null,
    ) : TransactionState

    data class Success(
        val successData: PaymentResultSuccessData
    ) : TransactionState

    /**
     * This class does not implement TransactionState; within this interface it appears only as the
     * optional payload of Error.
     */
    data class TransactionData(
        val currencyCode: CurrencyCode,
        val orderId: OrderId,
        val cart: Cart,
        val merchantData: MerchantData,
        val metadata: Metadata?,
        val userPaymentMethod: UserPaymentMethod?,
        val cashback: CashbackBatchEntry?,
        val splitPlan: PlanChange?,
        val splitDiscount: DiscountMethod?,
        val isPrepayment: Boolean,
        val isToggleEnable: Boolean?,
    )
}
