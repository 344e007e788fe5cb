/*
 * Implements TrustApi card binding. bindCard sends a TokenizeRequest through NetworkRouter against
 * the Trust environment and turns the reply into a Result. It hands the network work to
 * sendRequest, which times the block and passes the outcome to RequestsLogger before returning it.
 * Exceptions from the call, the response checks and deserialization are all captured by
 * runCatching, so callers get failures as Result values rather than as thrown exceptions.
 */
package app.network.factories

import javax.inject.Inject
import com.yandex.pay.inapps.core.network.api.trust.TrustApi
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.logger.RequestsLogger
import com.yandex.pay.inapps.core.network.serializer.Serializer
import env.markNow
import kotlin.reflect.typeOf
import network.ApiEnvironment
import network.NetworkRouter
import app.network.request.BaseRequest
import app.timing.TimedValue
import app.trust.models.ServiceToken
import tokenization.TokenizationRequestDto
import tokenization.TokenizationResponseDto
import request.TokenizeRequest

internal class TrustApiClient @Inject constructor(
    private val networkFacade: NetworkRouter,
    private val requestsLogger: RequestsLogger,
    private val serializer: Serializer,
) : TrustApi {

    private val environment = ApiEnvironment.Trust

    override suspend fun bindCard(
        oauthToken: String?,
        serviceToken: ServiceToken,
        body: TokenizationRequestDto
    ): Result<TokenizationResponseDto> {
        val request = TokenizeRequest(oauthToken, serviceToken, body)
        return request.sendRequest { req ->
            runCatching {
                val response = networkFacade.execute(req, environment)
                val responseBody = response.responseBody
                // The missing body is checked before the status code, so a failed response that
                // also has no body surfaces as EmptyBodyException, not BadCodeException.
                if (responseBody == null) {
                    throw NetworkException.EmptyBodyException(response.requestName, response.requestId)
                }
                if (!response.isSuccessful) {
                    throw NetworkException.BadCodeException(response.requestName, response.requestId, response.responseCode)
                }
                serializer.deserialize(responseBody.string(), typeOf<TokenizationResponseDto>()) as TokenizationResponseDto
            }
        }
    }

    /** Runs [block] for this request, measuring its duration and logging the result. */
    private suspend fun BaseRequest.sendRequest(
        block: suspend (BaseRequest) -> Result<TokenizationResponseDto>,
    ): Result<TokenizationResponseDto> {
        // The mark is taken before the block runs, so the logged duration covers the call, the
        // checks and deserialization. It is logged for failures as well as successes.
        val mark = markNow()
        val result = block(this)
        val timedValue = TimedValue(result, mark.elapsedNow())
        requestsLogger.logRequest(this, timedValue.value, timedValue.duration)
        return timedValue.value
    }
}
