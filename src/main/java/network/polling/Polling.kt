package network.polling

import env.MonotonicClock

internal suspend fun poll(
    pollFunc: suspend () -> Any?,
    nextStep: suspend (Any?) -> PollStep,
    pollingOptions: PollingOptions,
): Result<Any?> {
    // The timeout counts from here, so it covers the first poll and all the waits.
    val startTimeMark = MonotonicClock.now()
    return Poller(
        pollFunc = pollFunc,
        nextStep = nextStep,
        pollingOptions = pollingOptions,
        startTimeMark = startTimeMark,
    ).pollUntilDone()
}
