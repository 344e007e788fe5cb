package app.webview2

/**
 * How often and how far apart a request waits for a connection before it gives up.
 */
data class RetryPolicy(
    val retriesCount: Int,
    val timeoutMs: Long,
)
