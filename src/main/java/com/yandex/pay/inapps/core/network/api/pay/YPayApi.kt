/*
 * Declares the calls to one payment backend as suspend functions, each taking a request object and
 * answering with a decoded DTO. Several calls share response types: four answer with
 * TfaCodeChallengeResponseDto and two with StartTransactionResponseDto, so callers tell them apart
 * by the method called, not by the payload. The two transaction-checking calls hand each
 * CheckTransactionResponseDto to a caller-supplied mapper that returns a PollStep.
 */
package com.yandex.pay.inapps.core.network.api.pay

import app.network.requests.MeRequest
import app.network.requests.SettingsRequest
import app.redirect.CreateRedirectIdResponseDto
import app.redirect.PaymentUrlMetaInfoResponseDto
import app.split.SplitResendChallengeRequest
import app.split.SplitSubmitChallengeRequest
import app.redirect.request.PaymentUrlInfoRequest
import app.redirect.request.RedirectIdRequest
import banks.models.AvailableBankResponseDto
import cards.CardsRequest
import network.models.BankLogoDto
import network.models.CheckTransactionResponseDto
import network.models.ContactsResponseDto
import network.models.GetMerchantIdByUrlRequestDto
import network.models.GetMerchantIdResponseDto
import network.models.GetOrderByUrlResponseDto
import network.models.SessionBindingRequestDto
import network.models.StartTransactionResponseDto
import network.models.UserInfoDto
import network.models.UserPaymentMethodsDto
import network.models.UserSettingsResponseDto
import network.polling.PollStep
import network.requests.ContactsRequest
import network.tfa.TfaCodeChallengeResponseDto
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
 * Every member is suspend and must be called from a coroutine. Each returns the decoded payload
 * in a Result; a failed call comes back as a failed Result instead of being thrown.
 */
internal interface YPayApi {

    /**
     * Takes no request object; the payload is a map from string keys to BankLogoDto values.
     */
    suspend fun getConfig(): Result<Map<String, BankLogoDto>>

    /**
     * Takes a ResendTfaChallengeRequest and, like saveAddress, getMerchantInfo and
     * getPaymentMethods, answers with TfaCodeChallengeResponseDto.
     */
    suspend fun getAddresses(request: ResendTfaChallengeRequest): Result<TfaCodeChallengeResponseDto>

    suspend fun getCardDetails(request: ContactsRequest): Result<ContactsResponseDto>

    suspend fun getOrderDetails(request: GetMerchantIdByUrlRequestDto): Result<GetMerchantIdResponseDto>

    suspend fun getMerchantInfo(request: SplitSubmitChallengeRequest): Result<TfaCodeChallengeResponseDto>

    suspend fun getPaymentMethods(request: SplitResendChallengeRequest): Result<TfaCodeChallengeResponseDto>

    /**
     * Takes a SetUserSettingsRequest and answers with the same UserSettingsResponseDto type that
     * updateProfile returns.
     */
    suspend fun getTransactionStatus(request: SetUserSettingsRequest): Result<UserSettingsResponseDto>

    suspend fun saveAddress(request: SubmitTfaChallengeRequest): Result<TfaCodeChallengeResponseDto>

    /**
     * Takes StartTransactionRequest2, while finishTransaction takes StartTransactionRequest; both
     * decode into StartTransactionResponseDto.
     */
    suspend fun startTransaction(request: StartTransactionRequest2): Result<StartTransactionResponseDto>

    suspend fun finishTransaction(request: StartTransactionRequest): Result<StartTransactionResponseDto>

    /**
     * Polls the transaction until the mapper answers Done; the result holds the last response.
     */
    suspend fun checkTransaction(
        params: CheckTransactionRequest,
        mapper: suspend (CheckTransactionResponseDto) -> PollStep,
    ): Result<Any?>

    /**
     * Shares the mapper type of checkTransaction but takes a CheckTransactionV2Request; the
     * payload type is Any?, so callers must check or cast what the Result holds.
     */
    suspend fun pollTransaction(
        params: CheckTransactionV2Request,
        mapper: suspend (CheckTransactionResponseDto) -> PollStep,
    ): Result<Any?>

    suspend fun fetchPaymentToken(request: MeRequest): Result<UserInfoDto>

    suspend fun fetchOrderInfo(request: PaymentUrlInfoRequest): Result<PaymentUrlMetaInfoResponseDto>

    suspend fun fetchUserCards(request: CardsRequest): Result<UserPaymentMethodsDto>

    suspend fun removeCard(request: GetOrderByUrlRequest): Result<GetOrderByUrlResponseDto>

    suspend fun fetchBankList(request: SbpBanksRequest): Result<AvailableBankResponseDto>

    suspend fun updateProfile(request: SettingsRequest): Result<UserSettingsResponseDto>

    /**
     * The id string travels as its own argument beside the SessionBindingRequestDto body; the Unit
     * payload means success carries no data.
     */
    suspend fun submitCheckout(checkoutOrderId: String, request: SessionBindingRequestDto): Result<Unit>

    suspend fun createOrder(request: RedirectIdRequest): Result<CreateRedirectIdResponseDto>
}
