/*
 * Implements YPayApi on NetworkRouter. Each public method sends a request to the Pay environment,
 * decodes the body through the serializer as a Payload wrapper, and returns a Result instead of
 * throwing. An unsuccessful response becomes YPayApiException carrying the decoded ApiError, and a
 * missing body becomes EmptyBodyException. Each public method ends in the two-argument
 * executeRequest, which times the chosen strategy and logs request, result and duration. The two
 * transaction checks instead hand a fetch lambda to poll with defaultConfig, bounded by a
 * 15-minute withTimeout.
 */
package inapps.network.factories

import app.redirect.PaymentUrlMetaInfoResponseDto
import app.redirect.CreateRedirectIdResponseDto
import app.redirect.request.PaymentUrlInfoRequest
import app.redirect.request.RedirectIdRequest
import app.network.request.BaseRequest
import app.network.requests.MeRequest
import app.network.requests.SettingsRequest
import cards.CardsRequest
import network.requests.ContactsRequest
import app.split.SplitResendChallengeRequest
import app.split.SplitSubmitChallengeRequest
import banks.models.AvailableBankResponseDto
import beltaNo.BankLogosRequest
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.logger.RequestsLogger
import com.yandex.pay.inapps.core.network.polling.MissingNetworkPolicy
import com.yandex.pay.inapps.core.network.serializer.Serializer
import error.ApiError
import kotlinx.coroutines.withTimeout
import network.ApiEnvironment
import network.NetworkRouter
import network.models.BankLogoDto
import network.models.CheckTransactionResponseDto
import network.models.ContactsResponseDto
import network.models.GetOrderByUrlResponseDto
import network.models.GetMerchantIdResponseDto
import network.models.Payload
import network.models.SessionBindingRequestDto
import network.models.StartTransactionResponseDto
import network.models.UserInfoDto
import network.models.UserPaymentMethodsDto
import network.models.UserSettingsResponseDto
import network.models.GetMerchantIdByUrlRequestDto
import network.polling.PollStep
import network.polling.PollingOptions
import network.polling.poll
import network.tfa.TfaCodeChallengeResponseDto
import request.CheckTransactionRequest
import request.CheckTransactionV2Request
import request.GetMerchantIdByUrlRequest
import request.GetOrderByUrlRequest
import request.SessionBindingRequest
import request.SetUserSettingsRequest
import request.StartTransactionRequest
import request.StartTransactionRequest2
import sbp.banks.SbpBanksRequest
import tfa.ResendTfaChallengeRequest
import tfa.SubmitTfaChallengeRequest
import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue

internal class YPayApiImpl(
    private val networkFacade: NetworkRouter,
    private val requestsLogger: RequestsLogger,
    private val serializer: Serializer,
) : YPayApi {
    /**
     * These one-line methods forward to the reified executeRequest, so the declared return type
     * alone decides which Payload type is decoded from the body.
     */
    override suspend fun getAddresses(request: ResendTfaChallengeRequest): Result<TfaCodeChallengeResponseDto> = executeRequest(request)
    override suspend fun saveAddress(request: SubmitTfaChallengeRequest): Result<TfaCodeChallengeResponseDto> = executeRequest(request)
    override suspend fun getTransactionStatus(request: SetUserSettingsRequest): Result<UserSettingsResponseDto> = executeRequest(request)
    override suspend fun getCardDetails(request: ContactsRequest): Result<ContactsResponseDto> = executeRequest(request)
    /**
     * Takes StartTransactionRequest, while startTransaction takes StartTransactionRequest2; both
     * decode the same StartTransactionResponseDto.
     */
    override suspend fun finishTransaction(request: StartTransactionRequest): Result<StartTransactionResponseDto> = executeRequest(request)
    override suspend fun getPaymentMethods(request: SplitResendChallengeRequest): Result<TfaCodeChallengeResponseDto> = executeRequest(request)
    /**
     * Polling is capped at defaultConfig.timeout, 15 minutes. runCatching captures the
     * TimeoutCancellationException from withTimeout, so an expiry comes back as a failed Result
     * instead of being thrown.
     */
    override suspend fun checkTransaction(params: CheckTransactionRequest, mapper: suspend (CheckTransactionResponseDto) -> PollStep): Result<Any?> =
        executeRequest(params) { pollingRequest ->
            runCatching { withTimeout(defaultConfig.timeout) { request(pollingRequest, mapper, defaultConfig).getOrThrow() } }
        }

    override suspend fun fetchUserCards(request: CardsRequest): Result<UserPaymentMethodsDto> = executeRequest(request)
    override suspend fun removeCard(request: GetOrderByUrlRequest): Result<GetOrderByUrlResponseDto> = executeRequest(request)
    override suspend fun startTransaction(request: StartTransactionRequest2): Result<StartTransactionResponseDto> = executeRequest(request)
    override suspend fun fetchOrderInfo(request: PaymentUrlInfoRequest): Result<PaymentUrlMetaInfoResponseDto> = executeRequest(request)
    override suspend fun fetchPaymentToken(request: MeRequest): Result<UserInfoDto> = executeRequest(request)
    /**
     * This is the only call without a parameter. It builds a BankLogosRequest itself and decodes
     * the payload as a map from string keys to BankLogoDto.
     */
    override suspend fun getConfig(): Result<Map<String, BankLogoDto>> = executeRequest(BankLogosRequest())
    override suspend fun fetchBankList(request: SbpBanksRequest): Result<AvailableBankResponseDto> = executeRequest(request)
    override suspend fun updateProfile(request: SettingsRequest): Result<UserSettingsResponseDto> = executeRequest(request)
    override suspend fun getMerchantInfo(request: SplitSubmitChallengeRequest): Result<TfaCodeChallengeResponseDto> = executeRequest(request)
    /**
     * Uses the same 15-minute cap as checkTransaction, but fetches through responseCall.
     * getOrThrow rethrows a failed poll Result inside runCatching, so that failure comes back
     * unchanged.
     */
    override suspend fun pollTransaction(params: CheckTransactionV2Request, mapper: suspend (CheckTransactionResponseDto) -> PollStep): Result<Any?> =
        executeRequest(params) { pollingRequest ->
            runCatching { withTimeout(defaultConfig.timeout) { response(pollingRequest, mapper, defaultConfig).getOrThrow() } }
        }

    /**
     * Wraps the DTO in a GetMerchantIdByUrlRequest before sending, unlike its neighbours, which
     * receive ready request objects.
     */
    override suspend fun getOrderDetails(request: GetMerchantIdByUrlRequestDto): Result<GetMerchantIdResponseDto> =
        executeRequest(GetMerchantIdByUrlRequest(request))

    override suspend fun createOrder(request: RedirectIdRequest): Result<CreateRedirectIdResponseDto> = executeRequest(request)
    /**
     * Uses its own strategy because the success body is never read. A successful response with no
     * body still yields Result.success(Unit), where the generic executeRequest would fail with
     * EmptyBodyException.
     */
    override suspend fun submitCheckout(checkoutOrderId: String, request: SessionBindingRequestDto): Result<Unit> =
        executeRequest(SessionBindingRequest(checkoutOrderId, request)) { bindingRequest ->
            runCatching {
                val response = networkFacade.execute(bindingRequest, environment)
                // Only unsuccessful responses need a body, and only to decode the ApiError.
                if (!response.isSuccessful) {
                    val body = response.responseBody
                        ?: throw NetworkException.EmptyBodyException(response.requestName, response.requestId)
                    throw NetworkException.YPayApiException(
                        response.requestName,
                        response.requestId,
                        response.responseCode,
                        (serializer.deserialize(body.string(), typeOf<Payload<ApiError>>()) as Payload<ApiError>).data
                    )
                }
            }
        }

    /**
     * All networkFacade.execute calls in this class pass this environment.
     */
    private val environment = ApiEnvironment.Pay

    // Sends the request and unwraps the payload; an unsuccessful response is turned into an API error.
    private suspend inline fun <reified T> executeRequest(schema: BaseRequest): Result<T> =
        executeRequest(schema) { request ->
            runCatching {
                // Because the function is inline with reified T, typeOf<Payload<T>> below sees the
                // caller's concrete type, e.g. Payload<UserInfoDto> for fetchPaymentToken.
                val response = networkFacade.execute(request, environment)
                // The body is required before the status check, so a successful response without a
                // body also fails, with EmptyBodyException.
                val body = response.responseBody
                    ?: throw NetworkException.EmptyBodyException(response.requestName, response.requestId)
                // The body is read once on either path: here as Payload<ApiError> on failure, or
                // below as Payload<T> on success.
                if (!response.isSuccessful) throw NetworkException.YPayApiException(
                    response.requestName,
                    response.requestId,
                    response.responseCode,
                    (serializer.deserialize(body.string(), typeOf<Payload<ApiError>>()) as Payload<ApiError>).data
                )
                (serializer.deserialize(body.string(), typeOf<Payload<T>>()) as Payload<T>).data
            }
        }

    // Runs the request handler, measuring how long it takes, and logs the outcome.
    private suspend fun <T> executeRequest(
        schema: BaseRequest,
        responseStrategy: suspend (BaseRequest) -> Result<T>,
    ): Result<T> {
        // For the polling calls, the measured duration spans every poll until completion or the
        // 15-minute timeout, not one HTTP round trip.
        val timedResult = measureTimedValue { responseStrategy(schema) }
        // The logger receives the Result whether it succeeded or failed, before it is returned.
        requestsLogger.logRequest(schema, timedResult.value, timedResult.duration)
        return timedResult.value
    }

    /**
     * Throws instead of returning Result, so an empty body or an API error surfaces inside poll
     * rather than being wrapped here.
     */
    private suspend fun requestCall(request: BaseRequest): CheckTransactionResponseDto {
        val response = networkFacade.execute(request, environment)

        val body = response.responseBody ?: throw NetworkException.EmptyBodyException(
            response.requestName,
            response.requestId
        )

        if (!response.isSuccessful) {
            val error =
                (serializer.deserialize(body.string(), typeOf<Payload<ApiError>>()) as Payload<ApiError>).data
            throw NetworkException.YPayApiException(
                response.requestName,
                response.requestId,
                response.responseCode,
                error
            )
        }

        // The decoded CheckTransactionResponseDto is returned to the lambda that poll invokes.
        return (serializer.deserialize(body.string(), typeOf<Payload<CheckTransactionResponseDto>>()) as Payload<CheckTransactionResponseDto>).data
    }

    /**
     * Repeats requestCall's fetch, error and decode steps. pollTransaction reaches it through
     * response.
     */
    private suspend fun responseCall(request: BaseRequest): CheckTransactionResponseDto {
        val response = networkFacade.execute(request, environment)

        val body = response.responseBody ?: throw NetworkException.EmptyBodyException(
            response.requestName,
            response.requestId
        )
        if (!response.isSuccessful) {
            val error =
                (serializer.deserialize(body.string(), typeOf<Payload<ApiError>>()) as Payload<ApiError>).data
            throw NetworkException.YPayApiException(
                response.requestName,
                response.requestId,
                response.responseCode,
                error
            )
        }

        return (serializer.deserialize(body.string(), typeOf<Payload<CheckTransactionResponseDto>>()) as Payload<CheckTransactionResponseDto>).data
    }

    /**
     * Each time poll invokes the lambda, requestCall sends the same request again. The caller's
     * condition and options pass through to poll unchanged.
     */
    private suspend fun request(
        request: BaseRequest,
        condition: suspend (CheckTransactionResponseDto) -> PollStep,
        pollingOptions: PollingOptions,
    ): Result<Any?> = poll({ requestCall(request) }, condition, pollingOptions)


    /**
     * Same as request, but the lambda calls responseCall.
     */
    private suspend fun response(
        request: BaseRequest,
        condition: suspend (CheckTransactionResponseDto) -> PollStep,
        pollingOptions: PollingOptions,
    ): Result<Any?> = poll({ responseCall(request) }, condition, pollingOptions)


    // Only failed responses are read; any thrown error ends up in the returned Result.
    private suspend fun errorHandling(request: BaseRequest): Result<Unit> = runCatching {
        val response = networkFacade.execute(request, environment)

        if (!response.isSuccessful) {
            val body = response.responseBody ?: throw NetworkException.EmptyBodyException(
                response.requestName,
                response.requestId
            )

            val error =
                (serializer.deserialize(body.string(), typeOf<Payload<ApiError>>()) as Payload<ApiError>).data

            throw NetworkException.YPayApiException(
                response.requestName,
                response.requestId,
                response.responseCode,
                error
            )
        }
    }

    companion object {
        /**
         * Passes a 1-second nextInterval, a 15-minute timeout and ResumePolling(5 seconds) to
         * poll. The two polling methods also reuse the timeout value as their withTimeout bound.
         */
        private val defaultConfig = PollingOptions(
            nextInterval = 1.seconds,
            timeout = 15.minutes,
            missingNetworkPolicy = MissingNetworkPolicy.ResumePolling(5.seconds)
        )
    }
}
