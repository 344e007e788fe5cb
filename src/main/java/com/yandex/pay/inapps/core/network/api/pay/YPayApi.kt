package com.yandex.pay.inapps.core.network.api.pay

import app.split.SplitResendChallengeRequest
import app.split.SplitSubmitChallengeRequest
import app.redirect.request.PaymentUrlInfoRequest
import app.redirect.request.RedirectIdRequest
import cards.DrawableRequest
import cards.FetchUserCardsRequest
import cards.GetCardDetailsRequest
import cards.SettingsRequest
import network.models.GetMerchantIdByUrlRequestDto
import network.models.SessionBindingRequestDto
import request.CheckTransactionRequest
import request.CheckTransactionV2Request
import request.GetOrderByUrlRequest
import request.SetUserSettingsRequest
import request.StartTransactionRequest
import request.StartTransactionRequest2
import sbp.banks.SbpBanksRequest
import tfa.ResendTfaChallengeRequest
import tfa.SubmitTfaChallengeRequest

/**
 * Every member is suspend and must be called from a coroutine. Only fetchPaymentToken, removeCard
 * and createOrder declare a concrete result type.
 */
internal interface YPayApi {

    /**
     * The result is Any?, so callers must cast it to the shape they expect and handle null.
     */
    suspend fun getConfig(): Any?

    suspend fun getAddresses(request: ResendTfaChallengeRequest): Any?

    suspend fun getCardDetails(request: GetCardDetailsRequest): Any?

    suspend fun getOrderDetails(request: GetMerchantIdByUrlRequestDto): Any?

    suspend fun getMerchantInfo(request: SplitSubmitChallengeRequest): Any?

    suspend fun getPaymentMethods(request: SplitResendChallengeRequest): Any?

    suspend fun getTransactionStatus(request: SetUserSettingsRequest): Any?

    suspend fun saveAddress(request: SubmitTfaChallengeRequest): Any?

    suspend fun startTransaction(startTransactionRequest: StartTransactionRequest2): Any?

    suspend fun finishTransaction(startTransactionRequest: StartTransactionRequest): Any?

    suspend fun checkTransaction(
        checkTransactionRequest: CheckTransactionRequest,
        pollingHandler: suspend (Any?) -> Any?,
    ): Any?

    suspend fun pollTransaction(
        checkTransactionRequest: CheckTransactionV2Request,
        pollingHandler: suspend (Any?) -> Any?,
    ): Any?

    suspend fun fetchPaymentToken(request: DrawableRequest): String

    suspend fun fetchOrderInfo(request: PaymentUrlInfoRequest): Any?

    suspend fun fetchUserCards(request: FetchUserCardsRequest): Any?

    suspend fun removeCard(request: GetOrderByUrlRequest)

    suspend fun fetchBankList(request: SbpBanksRequest): Any?

    suspend fun updateProfile(request: SettingsRequest): Any?

    suspend fun submitCheckout(checkoutOrderId: String, request: SessionBindingRequestDto): Any?

    suspend fun createOrder(request: RedirectIdRequest): String
}
