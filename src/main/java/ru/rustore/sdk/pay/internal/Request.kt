package ru.rustore.sdk.pay.internal

/**
 * A request to the payment API: a path under the session's base URL, query parameters and, for
 * POST, a JSON body.
 */
internal sealed class Request(val path: String, val params: Map<String, String>, val body: String?) {
    class Get(path: String, params: Map<String, String> = emptyMap()) : Request(path, params, null)
    class Post(path: String, params: Map<String, String>, body: String?) : Request(path, params, body)
}
