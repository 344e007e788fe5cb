/*
 * Checks the pieces the card payments rest on, each against real objects: the sign-in kept by
 * TokenAuthFacade over memory and SharedPreferences caches, card tokenization by
 * CardPaymentUseCase, the saved-card list from CardsUseCase, and the phone and e-mail checks. Each
 * network test starts an HttpServer on a free loopback port and builds the same stack over it.
 * That stack is PayApiService with that base URL, a NetworkRouter sending one ApiEnvironment to
 * it, a logger that drops everything, then the use case. The server is stopped in finally, so a
 * failed assertion does not leave it bound.
 */
package ypay

import android.content.Context
import app.contact.ContactType
import app.converters.AuthMethodConverter
import app.converters.FlagsConverter
import app.converters.PaymentMethodConverter
import app.converters2.CardsUseCase
import app.contact.FieldState
import app.contact.FieldValidationDetails
import app.di.dispatchers.EmailValidationUseCase
import app.di.dispatchers.PhoneValidationUseCase
import app.factory.trust.TrustUseCase
import app.network.factories.TrustApiClient
import app.network.request.BaseRequest
import app.trust.models.ServiceToken
import auth.token.FileTokenCache
import auth.token.MemoryTokenCache
import auth.token.TokenAuthFacade
import auth.token.TokenRepository
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.yandex.pay.inapps.base.core.models.contacts.ContactData
import com.yandex.pay.inapps.base.core.models.contacts.FieldValidationStatus
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.logger.RequestsLogger
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import inapps.network.factories.BaseUrlProvider
import inapps.network.factories.PayApiService
import inapps.network.factories.YPayApiImpl
import java.net.InetSocketAddress
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import network.ApiEnvironment
import network.interceptors.AuthInterceptor
import network.NetworkRouter
import network.json.JsonSerializer
import oauth.OAuthToken
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import payment.card2.CardPaymentUseCase
import sbp.token.AuthMethod
import sbp.token.CardNetwork
import sbp.token.Flags
import sbp.token.PaymentMethodsData
import tokenization.TokenizeResult

/**
 * The rules the saved-card and new-card payments rest on: the user's sign-in kept across launches,
 * card tokenization against a local tokenization server, and the contact checks.
 */
@RunWith(RobolectricTestRunner::class)
class PartYDataTest {

    /**
     * Main is Unconfined, so work sent to the main dispatcher runs at once in the runBlocking
     * thread instead of waiting for an Android main loop.
     */
    private val dispatchers = object : CoroutineDispatchers {
        override val io = Dispatchers.IO
        override val default = Dispatchers.Default
        override val main = Dispatchers.Unconfined
    }

    /**
     * Each call makes a new MemoryTokenCache but opens the same "ypay_auth" preferences, so a
     * second facade can only see a token that was written to storage.
     */
    private fun facade(context: Context) = TokenAuthFacade(
        TokenRepository(MemoryTokenCache(), FileTokenCache(context.getSharedPreferences("ypay_auth", Context.MODE_PRIVATE))),
    )

    @Test
    fun signInIsKeptForTheNextLaunchUntilTheTokenIsRefreshed() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val first = facade(context)
        assertEquals(AuthorizationState.Unauthorized, first.getAuthorizationState())

        first.signIn("token-1")
        // signIn publishes the Authorized state carrying the token through the state flow.
        assertEquals(AuthorizationState.Authorized(OAuthToken("token-1")), first.getStateFlow().value)
        // A later launch reads the token back from storage.
        assertEquals("token-1", facade(context).getToken())

        // refreshToken leaves the user signed out and removes the stored token too, so a fresh
        // facade reads null.
        first.refreshToken()
        assertEquals(AuthorizationState.Unauthorized, first.getAuthorizationState())
        assertNull(facade(context).getToken())
    }

    @Test
    fun cardIsTokenizedByTheServerAndRefusalsComeBackAsFailures() = runBlocking {
        val seen = mutableListOf<String>()
        // Port 0 lets the system pick a free port, read back through server.address. A backlog of
        // 0 takes the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path goes to the tokenize handler, which records the request before answering.
        server.createContext("/") { tokenize(it, seen) }
        server.start()
        try {
            val client = OkHttpClient()
            val serializer = JsonSerializer()
            // Both client flags map to the same plain client, so whichever one the service picks,
            // requests pass through no auth interceptor.
            val network = PayApiService(
                BaseUrlProvider("http://127.0.0.1:${server.address.port}/"),
                mapOf(OkHttpClientKey.Flag.YES to client, OkHttpClientKey.Flag.NO to client),
                serializer,
            )
            // The router is given signedOut. The OAuth token the server sees comes from the
            // request itself, in the X-OAuth-Token header.
            val router = NetworkRouter(dispatchers, mapOf(ApiEnvironment.Trust to network), signedOut)
            val logger = object : RequestsLogger {
                override fun logRequest(request: BaseRequest, result: Result<*>, duration: Duration) = Unit
            }
            val tokenize = CardPaymentUseCase(TrustUseCase(dispatchers, TrustApiClient(router, logger, serializer)))

            val result = tokenize.execute(request("4111111111111111", "token-1"))
            // From a number ending 1111, year "2030", month "07" and CVN "123", the handler builds
            // "pmd-1111-2030-07" and "psd-123".
            assertEquals(TokenizeResult("pmd-1111-2030-07", "psd-123"), result.getOrThrow())
            // One line per request: path, method, number, OAuth token, service token and op id, in
            // that order.
            assertEquals(listOf("/api/v2/tokenize card 4111111111111111 token-1 service-1 op-1"), seen)

            // The server refuses a card number that fails the check digit.
            val refused = tokenize.execute(request("4111111111111112", null)).exceptionOrNull()
            // The handler answers 400 for this number, which comes back as a failed Result holding
            // BadCodeException rather than a thrown exception.
            assertTrue(refused is NetworkException.BadCodeException)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun savedCardsComeForTheSignedInUserAndAForbiddenAnswerSignsOut() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val auth = facade(context)
        auth.signIn("token-1")
        // Flipped later to make the handler refuse the same token, as it would refuse an expired
        // one.
        var expired = false
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val user = exchange.requestHeaders.getFirst("Authorization")
            // Answers 404 for any other path. Answers 403 with a FORBIDDEN body when the
            // Authorization header is not "OAuth token-1" or expired is set. Otherwise it returns
            // two cards and one SBP token.
            val (code, answer) = when {
                exchange.requestURI.path != "/api/mobile/v1/user_cards" -> 404 to "{}"
                user != "OAuth token-1" || expired -> 403 to """{"data":{"message":"FORBIDDEN"},"code":403,"status":"fail"}"""
                else -> 200 to """{"data":{"cards":[
                    {"id":"card-1","uid":42,"issuer_bank":"BANK A","last4":"1111","card_network":"NET-1",
                     "allowed_auth_methods":["PAN_ONLY","CLOUD_TOKEN","OTHER"],"expiration_date":{"month":7,"year":2030},
                     "yabank":{"is_yabank":true,"is_split":null,"is_plus":false,"is_owner":true,"is_pro":null}},
                    {"id":"card-2","uid":42,"trust_card_id":"trust-2","issuer_bank":"BANK B","last4":"2222","card_network":"NET-2",
                     "allowed_auth_methods":[],"expiration_date":{"month":1,"year":2031}}],
                    "sbp_tokens":[{"id":"sbp-1","name":"Main","member_id":"m-100","member_name":"Bank C","member_name_rus":"Bank C ru","issuer_bank":"BANK C"}]},
                    "code":200,"status":"success"}"""
            }
            val bytes = answer.toByteArray()
            // The exact byte length is sent before the body is written, and use closes the stream,
            // which ends the exchange.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            // The handler answers 200 only when the Authorization header is "OAuth token-1". So
            // the card list arriving shows that AuthInterceptor sends the signed-in token in that
            // form.
            val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor(auth)).build()
            val serializer = JsonSerializer()
            val network = PayApiService(
                BaseUrlProvider("http://127.0.0.1:${server.address.port}/"),
                mapOf(OkHttpClientKey.Flag.YES to client, OkHttpClientKey.Flag.NO to client),
                serializer,
            )
            val logger = object : RequestsLogger {
                override fun logRequest(request: BaseRequest, result: Result<*>, duration: Duration) = Unit
            }
            // Here the router gets the real facade, the same one whose sign-out after the 403 is
            // asserted below.
            val api = YPayApiImpl(NetworkRouter(dispatchers, mapOf(ApiEnvironment.Pay to network), auth), logger, serializer)
            val cards = CardsUseCase(dispatchers, PaymentMethodConverter(AuthMethodConverter(), FlagsConverter()), api)

            val methods = cards.execute(Unit).getOrThrow() as PaymentMethodsData
            // Cards keep the order they have in the answer.
            assertEquals(listOf("card-1", "card-2"), methods.cards.map { it.id.value })
            // Auth methods the app does not know are dropped; flags the bank leaves out count as false.
            assertEquals(listOf(AuthMethod.PanOnly, AuthMethod.CloudToken), methods.cards[0].allowedAuthMethods)
            // Card 1's flags read is_yabank true, is_split null, is_plus false, is_owner true,
            // is_pro null, giving true, false, false, true, false. Card 2 has no yabank object, so
            // all five are false.
            assertEquals(Flags(true, false, false, true, false), methods.cards[0].yaBank)
            assertEquals(Flags(false, false, false, false, false), methods.cards[1].yaBank)
            assertEquals(CardNetwork("NET-2"), methods.cards[1].cardNetwork)
            // Only card 2 has trust_card_id, so only it carries a trustCardId.
            assertEquals("trust-2", methods.cards[1].trustCardId?.value)
            val sbp = methods.sbpTokens.single()
            // member_name becomes the English bank name and member_name_rus the Russian one.
            assertEquals(listOf("sbp-1", "m-100", "Bank C", "Bank C ru"), listOf(sbp.id.value, sbp.memberId.memberId, sbp.bankName.en, sbp.bankName.ru))

            // The token has expired on the server: the answer is forbidden and the user is signed out.
            expired = true
            assertTrue(cards.execute(Unit).isFailure)
            // After the 403 the shared facade is Unauthorized, and the stored token is gone for
            // the next launch as well.
            assertEquals(AuthorizationState.Unauthorized, auth.getAuthorizationState())
            assertNull(facade(context).getToken())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun contactsAreCheckedByKind() = runBlocking {
        val phone = PhoneValidationUseCase(dispatchers)
        val email = EmailValidationUseCase(dispatchers)

        // A national form with spaces and dashes and an international one both pass. A five-digit
        // number is INVALID, and an empty value is EMPTY rather than INVALID.
        assertEquals(FieldValidationStatus.Valid, phone.execute(contact(value = "8 912 345-67-89")))
        assertEquals(FieldValidationStatus.Valid, phone.execute(contact(value = "+44 20 7946 0958")))
        assertEquals(error(ContactType.PHONE, FieldState.INVALID), phone.execute(contact(value = "912 34")))
        assertEquals(error(ContactType.PHONE, FieldState.EMPTY), phone.execute(contact(value = "")))

        // E-mails are checked with the hint "E-mail". An address with nothing after the @ is
        // INVALID.
        assertEquals(FieldValidationStatus.Valid, email.execute(contact(value = "buyer@shop.test", hint = "E-mail")))
        assertEquals(error(ContactType.EMAIL, FieldState.INVALID), email.execute(contact(value = "buyer@", hint = "E-mail")))
        assertEquals(error(ContactType.EMAIL, FieldState.EMPTY), email.execute(contact(value = "", hint = "E-mail")))
    }

    private fun error(field: ContactType, state: FieldState) =
        FieldValidationStatus.Error(FieldValidationDetails(field, state))

    /**
     * Only value and hint are needed for these checks.
     */
    private fun contact(value: String = "", hint: String = "") = object : ContactData {
        override val value = value
        override val hint = hint
    }

    /**
     * Expiry is passed as year, then month, and the handler reads them back as expiration_year and
     * expiration_month. "op-1" and "service-1" show up in the recorded request line. A null token
     * sends no OAuthToken.
     */
    private fun request(pan: String, token: String?) = CardPaymentUseCase.PaymentRequest(
        CardPaymentUseCase.PaymentRequest.Card(pan, "2030", "07", "123"),
        CardPaymentUseCase.PaymentRequest.Context("uid-1", "login-1", "op-1", "bind"),
        token?.let(::OAuthToken),
        ServiceToken("service-1"),
    )

    /** The tokenization server: checks the card number's check digit and derives the tokens from the card. */
    private fun tokenize(exchange: HttpExchange, seen: MutableList<String>) {
        // The body holds the card under "data" and the request context under "context".
        val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val card = body.getValue("data").jsonObject
        val pan = card.getValue("pan").jsonPrimitive.content
        val context = body.getValue("context").jsonObject
        // Header values are null when missing and join into the line as "null".
        seen += listOf(
            exchange.requestURI.path,
            body.getValue("method").jsonPrimitive.content,
            pan,
            exchange.requestHeaders.getFirst("X-OAuth-Token"),
            exchange.requestHeaders.getFirst("X-Service-Token"),
            context.getValue("op_id").jsonPrimitive.content,
        ).joinToString(" ")
        // The check digit is tested over the reversed number: every second digit is doubled, and 9
        // is taken off results above 9. For 4111111111111111 the doubled digits give 7 × 2 + 8 =
        // 22 and the rest give 8, 30 in all, so it passes; ending in 2 gives 31 and fails.
        // digitToInt throws on any non-digit, so the number must come without spaces.
        val luhn = pan.reversed().mapIndexed { i, c ->
            val d = c.digitToInt() * (if (i % 2 == 1) 2 else 1)
            if (d > 9) d - 9 else d
        }.sum() % 10 == 0
        val (code, answer) = if (!luhn) {
            400 to """{"status":"error","message":"invalid pan"}"""
        } else {
            // The tokens are built from the card so the test can predict them: last four digits,
            // expiry year and month, and the CVN.
            val pmd = "pmd-${pan.takeLast(4)}-${card.getValue("expiration_year").jsonPrimitive.content}-" +
                card.getValue("expiration_month").jsonPrimitive.content
            200 to """{"id":"t-${pan.takeLast(4)}","result":{"pmd":"$pmd","psd":"psd-${card.getValue("cvn").jsonPrimitive.content}"}}"""
        }
        val bytes = answer.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * This facade is always signed out: signIn and refreshToken do nothing, and each getStateFlow
     * call returns a new flow.
     */
    private val signedOut = object : IAuthFacade {
        override suspend fun signIn(token: String): Any = Unit
        override fun getAuthorizationState(): AuthorizationState = AuthorizationState.Unauthorized
        override fun getStateFlow() = MutableStateFlow<AuthorizationState>(AuthorizationState.Unauthorized)
        override suspend fun refreshToken(): Any = Unit
    }
}
