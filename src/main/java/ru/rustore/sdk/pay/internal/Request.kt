package ru.rustore.sdk.pay.internal

/**
 * A request to the payment API: a path under the session's base URL, query parameters and, for
 * POST, a JSON body.
 */
internal sealed class Request(
    val path: String,
    val params: Map<String, String>,
    val body: String?,
    val method: String,
    val headers: Map<String, String> = emptyMap(),
) {
    class Get(path: String, params: Map<String, String> = emptyMap()) : Request(path, params, null, "GET")
    class Post(path: String, params: Map<String, String>, body: String?) : Request(path, params, body, "POST")
}

/**
 * The same requests in the form some callers build them: a POST with a JSON body, the purchase
 * cancellation, and the bank-subscription list.
 */
internal sealed class ApiRequest(
    path: String,
    body: String?,
    method: String,
    headers: Map<String, String>,
) : Request(path, emptyMap(), body, method, headers) {
    class RequestParams(endpoint: String, body: String) : ApiRequest(endpoint, body, "POST", emptyMap())
    class Cancellation(path: String, headers: Map<String, String>, body: String?) : ApiRequest(path, body, "POST", headers)
    class SberSubscriptions(path: String, headers: Map<String, String>) : ApiRequest(path, null, "GET", headers)
}
