package network

/**
 * The HTTP method a request is sent with; value is the method token OkHttp expects.
 */
enum class HttpMethod(val value: String) {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
}
