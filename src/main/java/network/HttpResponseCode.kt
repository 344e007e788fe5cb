package network

/**
 * Response codes the network layer acts upon.
 */
enum class HttpResponseCode(val code: Int) {
    FORBIDDEN(403),
}
