/*
 * Polls with a suspend function until nextStep answers Done, waiting an interval between tries.
 * Each retry recurses through waitAndPoll, which compares the time elapsed since the start mark
 * with the timeout before the delay. So the timeout can be overrun by one interval plus one poll.
 */
package network.polling

import env.MonotonicClock
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.polling.MissingNetworkPolicy
import kotlinx.coroutines.delay
import kotlin.time.Duration

internal class Poller(
    private val pollFunc: suspend () -> Any?,
    private val nextStep: suspend (Any?) -> PollStep,
    private val pollingOptions: PollingOptions,
    private val startTimeMark: MonotonicClock.Mark,
) {
    private suspend fun waitAndPoll(interval: Duration): Result<Any?> {
        if (startTimeMark.elapsedNow() > pollingOptions.timeout) {
            // Thrown rather than returned; poll's runCatching turns it into a failed Result.
            throw PollingTimeoutException("Timeout reached")
        }
        delay(interval)
        return pollUntilDone()
    }

    suspend fun pollUntilDone(): Result<Any?> {
        @Suppress("CatchNetworkException")
        val pollResult = try {
            pollFunc()
        } catch (e: NetworkException.MissingNetworkException) {
            // Missing network either stops polling or resumes it after the policy's interval
            return when (val missingNetworkPolicy = pollingOptions.missingNetworkPolicy) {
                // Stop rethrows the network error, so polling ends at once.
                MissingNetworkPolicy.Stop -> throw e

                is MissingNetworkPolicy.ResumePolling -> waitAndPoll(missingNetworkPolicy.nextInterval)
            }
        }

        return when (nextStep(pollResult)) {
            PollStep.Retry -> waitAndPoll(pollingOptions.nextInterval)
            PollStep.Done -> Result.success(pollResult)
        }
    }
}
