/*
 * Performs one blocking request per execute call. It builds the URL from the base, path and
 * encoded query, fits the SSL context onto HTTPS connections, sets the headers, and writes a JSON
 * body for POST. It then reads the whole answer as text and disconnects in every case. Android
 * does not allow network calls on the main thread, so callers must run this elsewhere.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.pay.model.RuStorePaymentException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/**
 * Blocking HTTP on java.net.URL. HTTPS trusts [trustManager] and only the URL's exact host. A
 * non-2xx answer becomes [RuStorePaymentException.RuStorePaymentNetworkException] with the server's
 * code; no answer at all gives the code "NO_CONNECTION".
 */
internal class HttpClient(private val trustManager: X509TrustManager) {

    /**
     * Made once, on the first HTTPS request, around the given trust manager.
     */
    private val sslContext: SSLContext by lazy {
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
    }

    fun execute(baseUrl: String, request: Request, headers: Map<String, String>): NetworkRequestResult {
        val url = buildUrl(baseUrl, request)
        val connection = try {
            url.openConnection() as HttpURLConnection
        } catch (error: IOException) {
            throw noConnection(error)
        }
        if (connection is HttpsURLConnection) {
            connection.sslSocketFactory = sslContext.socketFactory
            connection.hostnameVerifier = url.hostnameVerifier()
        }
        try {
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.setRequestProperty("Accept", "application/json")
            (headers + request.headers).forEach(connection::setRequestProperty)
            connection.requestMethod = request.method
            if (request.method == "POST") {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // A POST with no body sends an empty one.
                connection.outputStream.use { it.write((request.body ?: "").toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            // errorStream may be null, which gives an empty body; the error body is read before
            // throwing so serverError can use the server's code and message.
            val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (code !in 200..299) throw serverError(code, body)
            return NetworkRequestResult(url, code, body)
        } catch (error: IOException) {
            // Failures to connect, write or read, including timeouts, become NO_CONNECTION.
            throw noConnection(error)
        } finally {
            connection.disconnect()
        }
    }

    private fun buildUrl(baseUrl: String, request: Request): URL {
        // Keys and values are form-encoded, so {"a b": "1&2"} gives a+b=1%262.
        val query = request.params.entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }
        val path = baseUrl.trimEnd('/') + "/" + request.path.trimStart('/')
        return URL(if (query.isEmpty()) path else "$path?$query")
    }

    private fun noConnection(error: IOException) =
        RuStorePaymentException.RuStorePaymentNetworkException("NO_CONNECTION", error.message, error)

    private fun serverError(code: Int, body: String): RuStorePaymentException.RuStorePaymentNetworkException {
        val json = runCatching { JSONObject(body) }.getOrNull()
        return RuStorePaymentException.RuStorePaymentNetworkException(
            code = json?.optStringOrNull("code") ?: code.toString(),
            message = json?.optStringOrNull("message") ?: "HTTP $code",
            securityCheckUrl = json?.optStringOrNull("securityCheckUrl")?.let(::Url),
        )
    }

    private companion object {
        /**
         * Used for both the connect and the read timeout, 30 seconds each.
         */
        const val TIMEOUT_MILLIS = 30_000
    }
}
