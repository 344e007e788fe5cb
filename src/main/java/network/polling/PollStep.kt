package network.polling

/**
 * What a poller does after a poll: wait and poll again, or stop with the last result.
 */
internal enum class PollStep {
    Retry,
    Done,
}
