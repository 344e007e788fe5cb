package network.polling

import env.MonotonicClock

/**
 * Polls until nextStep answers Done and returns the last result; a timeout or a missing network
 * that stops the polling comes back as a failed Result.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun <T> poll(
    pollFunc: suspend () -> T,
    nextStep: suspend (T) -> PollStep,
    pollingOptions: PollingOptions,
): Result<T> = runCatching {
    // The timeout counts from here, so it covers the first poll and all the waits.
    val startTimeMark = MonotonicClock.now()
    Poller(
        pollFunc = pollFunc,
        nextStep = { nextStep(it as T) },
        pollingOptions = pollingOptions,
        startTimeMark = startTimeMark,
    ).pollUntilDone().getOrThrow() as T
}
