/*
 * Repeatedly asks the pay API for the metadata of a payment URL until a final transaction status
 * arrives, then returns it as a flat Info value. doExecute hands the URL to pollStatus. pollStatus
 * gives poll a request closure, mapResult to decide whether to continue, and the shared companion
 * options. A failure from polling and a failure from the request both come back as one failed
 * Result.
 */
package order.status

import javax.inject.Inject
import coroutines.AppDispatchers
import app.redirect.PaymentUrlMetaInfoDto
import app.redirect.PaymentUrlMetaInfoResponseDto
import app.redirect.SimplifiedPaymentStatus
import app.redirect.request.PaymentUrlInfoRequest
import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.network.polling.MissingNetworkPolicy
import network.polling.PollStep
import network.polling.PollingOptions
import network.polling.poll
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

@Suppress("UndocumentedPublicClass")
internal class OrderInfoPoller @Inject constructor(
    private val payApi: YPayApi
) : DispatchedUseCase<String, Result<OrderInfoPoller.Info>>(AppDispatchers.background()) {

    /**
     * Snapshot of the last response. orderStatus and lastTransactionStatus are kept apart because
     * only the latter decides when polling stops.
     */
    @Suppress("UndocumentedPublicProperty")
    data class Info(
        val orderToken: String,
        val merchantId: String,
        val longUrl: String,
        val returnUrl: String?,
        val orderStatus: SimplifiedPaymentStatus,
        val lastTransactionStatus: SimplifiedPaymentStatus?,
    )

    override suspend fun doExecute(orderUrl: String): Result<Info> = pollStatus(orderUrl)

    private suspend fun requestStatus(orderUrl: String): Result<PaymentUrlMetaInfoResponseDto> {
        val request = PaymentUrlInfoRequest(
            PaymentUrlMetaInfoDto(
                paymentUrl = orderUrl
            )
        )
        return payApi.fetchOrderInfo(request)
    }

    /**
     * Decides whether another request is needed. A failed call returns Retry, and so does a
     * success whose lastTransactionStatus is null or PENDING. Any other status returns Done,
     * regardless of orderStatus. For example, a response with lastTransactionStatus PENDING still
     * retries.
     */
    private fun mapResult(result: Result<PaymentUrlMetaInfoResponseDto>): PollStep = when {
        !result.isSuccess -> PollStep.Retry
        else -> when (result.getOrThrow().lastTransactionStatus) {
            null, SimplifiedPaymentStatus.PENDING -> PollStep.Retry
            else -> PollStep.Done
        }
    }

    private suspend fun pollStatus(orderUrl: String): Result<Info> {
        return poll(
            pollFunc = {
                requestStatus(orderUrl)
            },
            nextStep = ::mapResult,
            pollingOptions = pollPolicy
        )
            // Polling wraps the request result in its own result; flatten both failures into one.
            .getOrElse { Result.failure(it) }
            .map {
                Info(
                    orderToken = it.orderToken,
                    merchantId = it.merchantId,
                    longUrl = it.longUrl,
                    returnUrl = it.returnUrl,
                    orderStatus = it.orderStatus,
                    lastTransactionStatus = it.lastTransactionStatus,
                )
            }
    }

    private companion object {

        /**
         * Requests are spaced one second apart with a thirty-minute limit, and
         * MissingNetworkPolicy.Stop is chosen for a lost network.
         */
        private val pollPolicy = PollingOptions(
            nextInterval = 1.seconds,
            timeout = 30.minutes,
            missingNetworkPolicy = MissingNetworkPolicy.Stop
        )
    }
}
