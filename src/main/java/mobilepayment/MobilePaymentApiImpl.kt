/*
 * Sends the two mobile-payment calls through the network router to the MobPayment environment and
 * turns each response into a typed DTO wrapped in a Result. Each public method passes its request
 * to sendAndLog. sendAndLog times the block with a monotonic clock, hands the request, the Result
 * and the elapsed milliseconds to the requests logger, and then returns that same Result. Inside
 * the block, runCatching captures a missing body, a bad status or a deserialization error as a
 * failed Result instead of letting it propagate to the caller.
 */
package mobilepayment

import javax.inject.Inject
import app.network.request.BaseRequest
import app.payment.dto.InitPaymentTokenizationResponseDto
import app.payment.dto.SupplyPaymentDataResponseDto
import app.request.InitPaymentTokenizationContextRequest
import app.request.SupplyPaymentDataRequest
import app.timing.TimedValue
import com.yandex.pay.inapps.core.network.api.mobpayment.MobilePaymentApi
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.logger.RequestsLogger
import com.yandex.pay.inapps.core.network.serializer.Serializer
import env.MonotonicClock
import network.ApiEnvironment
import network.NetworkRouter
import kotlin.reflect.typeOf

/**
 * Implementation of [MobilePaymentApi]
 *
 * @param networkFacade facade for operating with network
 * @param requestsLogger requests logger
 * @param serializer serializer for network responses
 */
internal class MobilePaymentApiImpl @Inject constructor(
    private val networkFacade: NetworkRouter,
    private val requestsLogger: RequestsLogger,
    private val serializer: Serializer,
) : MobilePaymentApi {

    /**
     * Every request made by this class is routed with this environment.
     */
    private val product: ApiEnvironment = ApiEnvironment.MobPayment

    override suspend fun initVerification(
        request: InitPaymentTokenizationContextRequest,
    ): Result<InitPaymentTokenizationResponseDto> {
        return sendAndLog(request = request) { innerRequest ->
            runCatching {
                val response = networkFacade.execute(
                    request = innerRequest,
                    environment = product,
                )

                // The body check runs before the status check, so an unsuccessful response with no
                // body is reported as EmptyBodyException, not BadCodeException.
                val responseBody = response.responseBody ?: throw NetworkException.EmptyBodyException(
                    response.requestName,
                    response.requestId
                )

                if (!response.isSuccessful) {
                    // An unsuccessful response that does have a body fails with its response code,
                    // and that body is never deserialized.
                    throw NetworkException.BadCodeException(
                        response.requestName,
                        response.requestId,
                        response.responseCode
                    )
                }

                (serializer.deserialize(responseBody.string(), typeOf<InitPaymentTokenizationResponseDto>()) as InitPaymentTokenizationResponseDto)
            }
        }
    }

    /**
     * Runs the same steps as initVerification, and differs only in the request type and the DTO
     * type it deserializes into.
     */
    override suspend fun supplyPaymentData(
        request: SupplyPaymentDataRequest
    ): Result<SupplyPaymentDataResponseDto> {
        return sendAndLog(request = request) { innerRequest ->
            runCatching {
                val response = networkFacade.execute(
                    request = innerRequest,
                    environment = product,
                )

                val responseBody = response.responseBody ?: throw NetworkException.EmptyBodyException(
                    response.requestName,
                    response.requestId
                )

                if (!response.isSuccessful) {
                    throw NetworkException.BadCodeException(
                        response.requestName,
                        response.requestId,
                        response.responseCode
                    )
                }

                (serializer.deserialize(responseBody.string(), typeOf<SupplyPaymentDataResponseDto>()) as SupplyPaymentDataResponseDto)
            }
        }
    }

    /**
     * Runs block once and logs the outcome, whether it succeeded or failed. Because block returns
     * a Result and does not throw, a failure inside it still reaches the logger.
     */
    private suspend fun <T> sendAndLog(
        request: BaseRequest,
        block: suspend (request: BaseRequest) -> Result<T>,
    ): Result<T> {
        val startTimeMarker = MonotonicClock.start()
        val responseResult = block(request)
        // The measured duration covers the whole block, including both the network call and the
        // deserialization.
        val duration = startTimeMarker.elapsedMillis()
        val timedValue = TimedValue(responseResult, duration)

        requestsLogger.logRequest(
            request = request,
            result = timedValue.value,
            duration = timedValue.duration
        )
        return responseResult
    }
}
