/*
 * Turns a BaseRequest into an OkHttp request and runs it as a suspending call. createRequest
 * encodes the request's JSON parameters into a body and query parameters, builds the headers and
 * appends the request name to baseUrl. execute picks the OkHttpClient by the request's option
 * flag, enqueues the call and passes the callback's result to the coroutine. I/O failures become
 * NetworkException types, and cancelling the coroutine cancels the underlying call.
 */
package network

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.common.Network
import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.serializer.Serializer
import java.io.IOException
import java.net.SocketException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

internal abstract class OkHttpNetwork(
    private val okHttpClients: Map<OkHttpClientKey.Flag, OkHttpClient>,
    private val serializer: Serializer,
) : Network {

    /**
     * Must parse as an HTTP or HTTPS URL; otherwise toHttpUrl throws IllegalArgumentException from
     * inside createRequest.
     */
    abstract val baseUrl: String

    private fun Headers.Builder.addHeaders(
        headers: Map<String, String>
    ): Headers.Builder = apply {
        headers.keys.forEach {
            // add appends instead of replacing, so a key that matches an earlier header, such as
            // Connection, leaves two values for that name.
            this.add(it, headers[it]!!)
        }
    }

    private fun HttpUrl.Builder.addQueryParams(
        params: Map<String, String>
    ): HttpUrl.Builder = apply {
        params.forEach {
            this.addQueryParameter(it.key, it.value)
        }
    }

    private fun buildHeaders(body: RequestBody?, headers: Map<String, String>): Headers {
        return Headers.Builder()
            .add(HttpHeader.Connection.headerName, "keep-alive")
            .addHeaders(headers)
            .apply {
                // Content-Type is only added when the encoding produced a body, and it is taken
                // from that body.
                body?.let { add(HttpHeader.ContentType.headerName, it.contentType().toString()) }
            }
            .build()
    }

    /**
     * Turns the request's enabled option into the key of the client map: true gives YES and false
     * gives NO.
     */
    private fun Boolean.toClientKey(): OkHttpClientKey.Flag {
        return when (this) {
            true -> OkHttpClientKey.Flag.YES
            false -> OkHttpClientKey.Flag.NO
        }
    }

    private fun createRequest(request: BaseRequest): Request {
        val encoded = request.encoding.encode(
            params = request.createJsonBody(),
            serializer = serializer,
        )

        val headers = buildHeaders(encoded.body, request.defaultParams)

        // addEncodedPathSegments splits request.name on slashes and treats it as already encoded,
        // so "a/b" adds two segments after the base path.
        val url = baseUrl
            .toHttpUrl()
            .newBuilder()
            .addEncodedPathSegments(request.name)
            .addQueryParams(encoded.parameters)
            .build()

        return Request.Builder()
            .url(url)
            .headers(headers)
            .method(request.apiMethod.value, encoded.body)
            .build()
    }

    override suspend fun execute(
        request: BaseRequest
    ): Response = suspendCancellableCoroutine { continuation ->
        val client = okHttpClients[request.options.isEnabled.toClientKey()]
            ?: return@suspendCancellableCoroutine continuation.resumeWithException(
                NetworkException.OkHttpCommonException(
                    request.endpoint,
                    "No http client provided from map",
                ),
            )
        // A missing client has already resumed with OkHttpCommonException by this point, so no
        // call is created for it.
        val call = client.newCall(createRequest(request))
        call.enqueue(object : Callback {
            // UnknownHostException and SocketException count as lost connectivity, and a
            // MissingNetworkException is passed through as is. Any other IOException keeps only
            // its message.
            override fun onFailure(call: Call, e: IOException) {
                when (e) {
                    is NetworkException.MissingNetworkException -> continuation.resumeWithException(e)
                    is UnknownHostException, is SocketException -> {
                        continuation.resumeWithException(
                            NetworkException.MissingNetworkException(request.endpoint)
                        )
                    }
                    else -> {
                        continuation.resumeWithException(
                            NetworkException.OkHttpCommonException(
                                request.endpoint,
                                e.message,
                            )
                        )
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // If the coroutine was cancelled before it could take the response, the handler
                // closes it so the connection is released.
                continuation.resume(response) { response.close() }
            }
        })

        // Cancels the OkHttp call when the coroutine is cancelled, and runCatching discards
        // anything cancel throws.
        continuation.invokeOnCancellation {
            runCatching {
                call.cancel()
            }
        }
    }

    private companion object
}
