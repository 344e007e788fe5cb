package inapps.network.factories

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.serializer.Serializer
import error.ApiError
import network.ApiEnvironment
import network.NetworkRouter
import network.models.CheckTransactionResponseDto
import network.models.Payload
import network.polling.PollingOptions
import network.polling.poll
import kotlin.reflect.typeOf

internal class YPayApiImpl(
    private val networkFacade: NetworkRouter,
    private val environment: ApiEnvironment,
    private val serializer: Serializer,
) {

    private suspend fun requestCall(request: BaseRequest): CheckTransactionResponseDto {
        val response = networkFacade.execute(request, environment)

        // The body check runs before the status check, so a failed response with no body throws
        // EmptyBodyException instead of YPayApiException.
        val body = response.body ?: throw NetworkException.EmptyBodyException(
            response.requestName,
            response.requestId
        )

        if (!response.isSuccessful) {
            // On failure, the body is parsed as Payload<ApiError>, and only its data goes into the
            // exception along with the request name, request id and status code.
            val error =
                serializer.deserialize<Payload<ApiError>>(body.string(), typeOf<Payload<ApiError>>()).data
            throw NetworkException.YPayApiException(
                response.requestName,
                response.requestId,
                response.responseCode,
                error
            )
        }

        // The body is read exactly once on each path, which matters because a response body can be
        // consumed only once.
        val checkoutAccount =
            serializer.deserialize<Payload<CheckTransactionResponseDto>>(
                body.string(),
                typeOf<Payload<CheckTransactionResponseDto>>()
            ).data

        return checkoutAccount
    }

    private suspend fun responseCall(request: BaseRequest): CheckTransactionResponseDto {
        val response = networkFacade.execute(request, environment)

        // As in requestCall, a missing body is reported before the status is examined.
        val body = response.body ?: throw NetworkException.EmptyBodyException(
            response.requestName,
            response.requestId
        )
        if (!response.isSuccessful) {
            val error =
                serializer.deserialize<Payload<ApiError>>(body.string(), typeOf<Payload<ApiError>>()).data
            throw NetworkException.YPayApiException(
                response.requestName,
                response.requestId,
                response.responseCode,
                error
            )
        }

        val checkoutResponse =
            serializer.deserialize<Payload<CheckTransactionResponseDto>>(
                body.string(),
                typeOf<Payload<CheckTransactionResponseDto>>()
            ).data

        return checkoutResponse
    }

    /**
     * Every attempt made by poll issues a new network call through requestCall, and condition
     * receives the request together with the parsed DTO.
     */
    private suspend fun <T> request(
        request: BaseRequest,
        condition: (BaseRequest, CheckTransactionResponseDto) -> T,
        pollingOptions: PollingOptions,
    ): Result<T> = poll({ requestCall(request) }, condition, pollingOptions)


    /**
     * This is identical to request except that each attempt goes through responseCall.
     */
    private suspend fun <T> response(
        request: BaseRequest,
        condition: (BaseRequest, CheckTransactionResponseDto) -> T,
        pollingOptions: PollingOptions,
    ): Result<T> = poll({ responseCall(request) }, condition, pollingOptions)


    // Only failed responses are read; any thrown error ends up in the returned Result.
    private suspend fun errorHandling(request: BaseRequest): Result<Unit> = runCatching {
        val response = networkFacade.execute(request, environment)

        if (!response.isSuccessful) {
            // A failed response with no body becomes EmptyBodyException, and the API error is
            // never parsed.
            val body = response.body ?: throw NetworkException.EmptyBodyException(
                response.requestName,
                response.requestId
            )

            val error =
                serializer.deserialize<Payload<ApiError>>(body.string(), typeOf<Payload<ApiError>>()).data

            throw NetworkException.YPayApiException(
                response.requestName,
                response.requestId,
                response.responseCode,
                error
            )
        }
    }
}
