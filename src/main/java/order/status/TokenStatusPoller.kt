/*
 * Polls the pay API's createOrder call with a payment URL until it succeeds, and returns the
 * redirect identifier from the response. Unlike the order-info poller, any successful response
 * ends the loop, so only failed calls cause retries.
 */
package order.status

import javax.inject.Inject
import coroutines.AppDispatchers
import app.redirect.CreateRedirectIdDto
import app.redirect.CreateRedirectIdResponseDto
import app.redirect.request.RedirectIdRequest
import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.network.polling.MissingNetworkPolicy
import network.polling.PollStep
import network.polling.PollingOptions
import network.polling.poll
import kotlin.jvm.JvmInline
import kotlin.time.Duration.Companion.seconds

internal class TokenStatusPoller @Inject constructor(
    private val payApi: YPayApi
) : DispatchedUseCase<String, Result<TokenStatusPoller.Info>>(AppDispatchers.background()) {

    /**
     * Inline wrapper that types the redirect id apart from the raw order URL string.
     */
    @JvmInline
    value class Info(val value: String)

    override suspend fun doExecute(orderUrl: String): Result<Info> = pollStatus(orderUrl)

    private suspend fun requestStatus(orderUrl: String): Result<CreateRedirectIdResponseDto> {
        val request = RedirectIdRequest(
            CreateRedirectIdDto(orderUrl)
        )
        return payApi.createOrder(request)
    }

    /**
     * Success alone means the id was created, so the response body is not inspected. A failure
     * retries within the polling options.
     */
    private fun mapResult(result: Result<CreateRedirectIdResponseDto>) = when {
        result.isSuccess -> PollStep.Done
        else -> PollStep.Retry
    }

    private suspend fun pollStatus(orderUrl: String): Result<Info> {
        return poll(
            pollFunc = { requestStatus(orderUrl) },
            nextStep = ::mapResult,
            pollingOptions = pollPolicy
        )
            // Polling wraps the request result in its own result; flatten both failures into one.
            .getOrElse { Result.failure(it) }
            .map { Info(it.redirectId) }
    }

    private companion object {

        /**
         * Same one-second spacing as the order-info poller but a ten-second limit, and a lost
         * network stops polling.
         */
        private val pollPolicy = PollingOptions(
            nextInterval = 1.seconds,
            timeout = 10.seconds,
            missingNetworkPolicy = MissingNetworkPolicy.Stop
        )
    }
}
