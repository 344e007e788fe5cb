package app.network.request

import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.JsonObject
import network.HttpHeader
import network.HttpMethod

/**
 * "What" is the goal of a request.
 *
 * Owns:
 * - The endpoint path the request targets.
 * - The request body or query parameters it sends.
 */
internal abstract class BaseRequest(block: (RequestOptions.() -> Unit)? = null)
{
    abstract val name: String
    
    // Описание запроса

    /**
     * Целевой эндпоинт
     */
    abstract val endpoint: String
    abstract val encoding: RequestEncoding
    open val defaultParams: Map<String, String>
        get() = emptyMap()
    abstract val apiMethod: HttpMethod

    open fun createJsonBody(): JsonObject = JsonObject(emptyMap())
  
    /**
     * Must be declared before init: initialisers run in order, and the block would otherwise
     * receive null options.
     */
    val options: RequestOptions = RequestOptions() 

    init {
        block?.invoke(options)
    }

    /**
     * Returns a new map and leaves the receiver unchanged. The right-hand entry wins, so an
     * existing Authorization value is replaced with "OAuth <token>".
     */
    fun Map<String, String>.addAuthorization(token: String): Map<String, String> {
        return this + mapOf(HttpHeader.Authorization.headerName to "OAuth $token")
    }

    fun withAuthorization(headers: Map<String, String>, token: String): Map<String, String> =
        headers.addAuthorization(token)

    inner class RequestOptions {
        /**
         * Выполнять ли запрос
         */
        var isEnabled = true
    }
}
