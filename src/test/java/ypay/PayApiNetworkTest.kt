/*
 * Runs YPayApiImpl over real OkHttp against an in-process HttpServer on a loopback port, wired
 * through PayApiService and NetworkRouter. Every request lands in answer, which routes by path.
 * Transaction checks must carry the OAuth header and are counted per id in pollsById, while order
 * lookups pick their status from the payment_url query value. The logger collects endpoints into
 * logged, so a test can check how many entries one call produces. start must run before each test,
 * and stop frees the port.
 */
package ypay

import app.factory.auth.PaymentSuccessCheckUseCase
import app.network.request.BaseRequest
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.logger.RequestsLogger
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import error.OrderNotFoundError
import error.UnknownError
import inapps.network.factories.BaseUrlProvider
import inapps.network.factories.PayApiService
import inapps.network.factories.YPayApiImpl
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import network.ApiEnvironment
import network.NetworkRouter
import network.json.JsonSerializer
import network.models.CheckTransactionResponseDto
import network.polling.PollStep
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import request.CheckTransactionRequest

/**
 * The pay API client against a local server: paths, the OAuth header, payload unwrapping, API
 * errors and transaction polling.
 */
class PayApiNetworkTest {
    private lateinit var server: HttpServer
    /**
     * Counts the requests each transaction id has received; JUnit creates a new instance per test,
     * so counts start at zero in every test.
     */
    private val pollsById = ConcurrentHashMap<String, Int>()
    /**
     * Only these URLs are answered SUCCESS; any other URL not ending in unknown or gone is
     * PENDING.
     */
    private val paidUrls = setOf("https://pay.test/paid")
    /**
     * Appended under synchronized(logged) because the logger may be called off the test thread.
     */
    private val logged = mutableListOf<String>()
    private lateinit var api: YPayApiImpl

    @Before
    fun start() {
        // Port 0 lets the OS choose a free port, which the base URL below reads back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { answer(it) }
        server.start()
        val client = OkHttpClient()
        val serializer = JsonSerializer()
        // The same client is given for both OkHttpClientKey flags, so whichever one the service
        // picks, requests reach the local server.
        val network = PayApiService(
            BaseUrlProvider("http://127.0.0.1:${server.address.port}/"),
            mapOf(OkHttpClientKey.Flag.YES to client, OkHttpClientKey.Flag.NO to client),
            serializer,
        )
        // The auth facade reports Unauthorized; the header the server accepts, OAuth token-1, is
        // the token passed in CheckTransactionRequest.
        val router = NetworkRouter(dispatchers, mapOf(ApiEnvironment.Pay to network), signedOut)
        val logger = object : RequestsLogger {
            override fun logRequest(request: BaseRequest, result: Result<*>, duration: Duration) {
                synchronized(logged) { logged += request.endpoint }
            }
        }
        api = YPayApiImpl(router, logger, serializer)
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun transactionIsPolledUntilTheMapperIsDone() = runBlocking {
        val seen = mutableListOf<String>()
        // The server answers new for requests 1 and 2 of tx1 and success from request 3 on, so the
        // mapper returns Retry, Retry, then Done and seen becomes new, new, success.
        val result = api.checkTransaction(CheckTransactionRequest("tx1", "token-1")) { dto: CheckTransactionResponseDto ->
            seen += dto.transaction.status
            if (dto.transaction.status == "success") PollStep.Done else PollStep.Retry
        }
        assertTrue(result.isSuccess)
        assertEquals(listOf("new", "new", "success"), seen)
        // Three polls produce a single logged endpoint, so the logger runs once per
        // checkTransaction call.
        assertEquals(listOf("check_transaction"), logged)

        // The header check runs before the poll counter, so tx2 is refused with 401 and never
        // counted.
        val refused = api.checkTransaction(CheckTransactionRequest("tx2", "other")) { PollStep.Done }
        val error = refused.exceptionOrNull() as NetworkException.YPayApiException
        assertEquals(401, error.code)
    }

    @Test
    fun paidCheckFollowsTheOrderStatusAndTreatsErrorsAsUnpaid() = runBlocking {
        val check = PaymentSuccessCheckUseCase(dispatchers, api)
        // Expected true only for the SUCCESS answer; PENDING and the 404 for unknown both read as
        // unpaid.
        assertTrue(check.execute("https://pay.test/paid"))
        assertFalse(check.execute("https://pay.test/open"))
        assertFalse(check.execute("https://pay.test/unknown"))

        val missing = api.fetchOrderInfo(
            app.redirect.request.PaymentUrlInfoRequest(app.redirect.PaymentUrlMetaInfoDto("https://pay.test/unknown"))
        ).exceptionOrNull() as NetworkException.YPayApiException
        assertEquals(404, missing.code)
        // The 404 body carries the message ORDER_NOT_FOUND_ERROR, and the client turns it into
        // OrderNotFoundError.
        assertTrue(missing.details is OrderNotFoundError)

        // An error body without a message is still an API error, of the unknown kind.
        val gone = api.fetchOrderInfo(
            app.redirect.request.PaymentUrlInfoRequest(app.redirect.PaymentUrlMetaInfoDto("https://pay.test/gone"))
        ).exceptionOrNull() as NetworkException.YPayApiException
        assertTrue(gone.details is UnknownError)
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        when {
            path.startsWith("/api/v1/transactions/") -> {
                // Checked before pollsById is touched, so refused requests do not advance the poll
                // count.
                if (exchange.requestHeaders.getFirst("Authorization") != "OAuth token-1") {
                    return send(exchange, 401, error("UNAUTHORIZED", 401))
                }
                val id = path.substringAfterLast("/")
                // merge returns the new count, which is 1 on an id's first request; the remapping
                // never returns null.
                val count = pollsById.merge(id, 1, Int::plus)!!
                // Counts 1 and 2 give new, and 3 or more give success; version echoes the count.
                val status = if (count < 3) "new" else "success"
                send(exchange, 200, payload("""{"transaction":{"version":$count,"status":"$status","transaction_id":"$id"}}"""))
            }
            path == "/api/v1/orders/meta/by-payment-url" -> {
                val url = query["payment_url"]
                // A missing payment_url gets the same 404 as an unknown one.
                if (url == null || url.endsWith("unknown")) return send(exchange, 404, error("ORDER_NOT_FOUND_ERROR", 404))
                // A fail body with empty data and no message, which the client reports as
                // UnknownError.
                if (url.endsWith("gone")) return send(exchange, 410, """{"data":{},"code":410,"status":"fail"}""")
                val status = if (url in paidUrls) "SUCCESS" else "PENDING"
                send(exchange, 200, payload(
                    """{"order_token":"t","merchant_id":"m","full_payment_url":"$url","simplified_status":"$status"}"""
                ))
            }
            else -> send(exchange, 404, error("NOT_FOUND", 404))
        }
    }

    /**
     * Success envelope that the client unwraps to reach data.
     */
    private fun payload(data: String) = """{"data":$data,"code":200,"status":"success"}"""

    /**
     * Fail envelope with the message inside data; the body's code mirrors the HTTP status passed
     * to send.
     */
    private fun error(message: String, code: Int) = """{"data":{"message":"$message"},"code":$code,"status":"fail"}"""

    private fun send(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        // The declared length must equal the byte count, and closing responseBody through use
        // completes the exchange.
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private val dispatchers = object : CoroutineDispatchers {
        override val io = Dispatchers.IO
        override val default = Dispatchers.Default
        // Unconfined main runs main-dispatched work on the calling thread, so no Android looper is
        // needed.
        override val main = Dispatchers.Unconfined
    }

    private val signedOut = object : IAuthFacade {
        override suspend fun signIn(token: String): Any = Unit
        override fun getAuthorizationState(): AuthorizationState = AuthorizationState.Unauthorized
        override fun getStateFlow() = MutableStateFlow<AuthorizationState>(AuthorizationState.Unauthorized)
        override suspend fun refreshToken(): Any = Unit
    }
}
