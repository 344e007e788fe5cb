/*
 * Wires the pay API client, the transaction start and poll use cases, and three transaction
 * processors against a PayApiStandInServer, then checks the states each one produces. Every
 * dispatcher is fastClock. Its delays run on a two-thread scheduled pool at a thousandth of their
 * length, and its timeouts wait in a queue until a test runs them. This lets a coroutine on the
 * pool mark the server's order paid while polling goes on. setUp builds a fresh api, start and
 * poll for each test, and processorParts builds the order, billing e-mail, cashback and config
 * pieces the processors share. A logger completes pollingEnded after a check-transaction request;
 * callbacks that see Completed wait on it before returning.
 */
package ypay

import android.content.Context
import api.requests.NetworkDrawableRequest
import api.requests.UserSettingsRequest
import app.cashback.CashbackBatchUseCase
import app.converters.AddressListConverter
import app.converters.AmountConverter
import app.converters.CardDetailsConverter
import app.converters.CartConverter
import app.converters.CartItemQuantityConverter
import app.converters.CartItemsConverter
import app.converters.CartTotalConverter
import app.converters.ContactInfoConverter
import app.converters.CurrencyConverter
import app.converters.ItemListConverter
import app.converters.MetadataConverter
import app.converters.PaymentOptionsConverter
import app.converters.ProfileConverter
import app.converters.ReceiptConverter
import app.converters.TokenConverter
import app.converters.TransferConverter
import app.converters.UserPaymentMethodConverter
import app.di.storage.FetchUserDetailsUseCase
import app.images.ImageLoader2
import app.order.data.OrderSessionDataSource
import app.settings2.SettingsLoader
import app.user.details.GetBillingEmailUseCase
import cashback.CashbackConfig
import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import com.yandex.pay.inapps.domain.usecases.transaction.processors.CardTransactionProcessor
import com.yandex.pay.inapps.domain.usecases.transaction.processors.PaymentTransactionProcessor
import app.backend2.BackendUseCaseWrapper
import app.converters.AuthMethodConverter
import app.converters.FlagsConverter
import app.converters.PaymentMethodConverter
import app.converters.RangeConverter
import app.converters2.BankLogosUseCase
import app.converters2.CardsUseCase
import app.payment.methods.BankLogosRepository
import app.payment.methods.PaymentMethodsViewModel
import app.payment2.PaymentRequestHandler
import app.usecase2.SecondBackendUseCase
import network.interceptors.AuthInterceptor
import oauth.OAuthToken
import com.yandex.pay.inapps.domain.usecases.transaction.processors.PollingTransactionProcessor
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import banks.DiscountModels
import factories.OrderDetailsRepository
import gc.ConfigConverter
import kotlinx.coroutines.CoroutineScope
import model.AbstractConfigHolder
import app.factory.viewmodel.MetricaReporter2
import app.network.request.BaseRequest
import app.payment.data.PollTransactionRepository
import app.payment.data.TransactionRepository
import app.results.BrowserData
import app.results.PaymentError
import app.results.TransactionDetails
import app.results.toTransactionState
import app.text.MetricaEvent
import auth.token.FileTokenCache
import auth.token.MemoryTokenCache
import auth.token.TokenAuthFacade
import auth.token.TokenRepository
import com.yandex.pay.inapps.core.finances.FinancialAmount
import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey
import com.yandex.pay.inapps.core.network.logger.RequestsLogger
import com.yandex.pay.inapps.core.network.models.transaction.PollTransactionParams
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionParams
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import errors.LabeledItem
import inapps.network.factories.BaseUrlProvider
import inapps.network.factories.PayApiService
import inapps.network.factories.YPayApiImpl
import java.math.BigDecimal
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import network.ApiEnvironment
import network.NetworkRouter
import network.json.JsonSerializer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import party.PayApiStandInServer
import request.CheckTransactionRequest
import request.CheckTransactionV2Request
import transaction.PollTransactionFlowUseCase
import transaction.TransactionUseCaseB
import transaction2.TransactionId

/**
 * A payment's transaction against the pay API stand-in: started for the order, polled until the
 * server answers a final status or the polling times out, each polled status mapped to the state
 * the payment screens show.
 */
@RunWith(RobolectricTestRunner::class)
class PartYTransactionTest {

    /**
     * A new server per test instance; tearDown closes it.
     */
    private val server = PayApiStandInServer()
    /**
     * Two threads run every dispatched block and every scaled delay of fastClock; tearDown shuts
     * them down.
     */
    private val pool = Executors.newScheduledThreadPool(2)

    /** Timeouts set on [fastClock]: none passes by itself, however slow the machine; a test runs them to pass them. */
    private val timeouts = ConcurrentLinkedQueue<Runnable>()

    /** Runs delays a thousand times faster, so the polling waits a millisecond between polls; holds timeouts in [timeouts]. */
    @OptIn(InternalCoroutinesApi::class)
    private val fastClock = object : CoroutineDispatcher(), Delay {
        // Each resumed coroutine runs on the pool, so the runBlocking thread and the pool's
        // coroutines run side by side.
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            pool.execute(block)
        }

        // A delay of timeMillis waits timeMillis × 1000 nanoseconds, so delay(100) waits 0.1 ms.
        // The continuation is resumed on the pool thread without being dispatched again.
        override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
            val future = pool.schedule({ with(continuation) { resumeUndispatched(Unit) } }, timeMillis * 1000, TimeUnit.NANOSECONDS)
            // A cancelled delay also cancels its scheduled resume, so it does not fire later.
            continuation.invokeOnCancellation { future.cancel(false) }
        }

        // The returned handle takes the block out of the queue when the guarded work ends first,
        // so a later forEach over timeouts runs only the pending ones.
        override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
            timeouts += block
            return DisposableHandle { timeouts -= block }
        }
    }

    /**
     * io, default and main all go to fastClock, so every use case below runs on the pool with
     * scaled delays.
     */
    private val dispatchers = object : CoroutineDispatchers {
        override val io: CoroutineDispatcher = fastClock
        override val default: CoroutineDispatcher = fastClock
        override val main: CoroutineDispatcher = fastClock
    }

    /**
     * Errors the polling reports through metrica; the tests that check this list expect it to be
     * empty.
     */
    private val errors = mutableListOf<LabeledItem>()
    private val metrica = object : MetricaReporter2() {
        override fun reportEvent(event: MetricaEvent) = Unit
        override fun reportError(error: LabeledItem) {
            errors += error
        }
    }

    /**
     * Completes once the polling request has returned and its result is logged. The payments stop
     * collecting the polling at its completed state; waiting for this there keeps that stop from
     * landing inside the polling, which would report it as a failed polling.
     */
    private val pollingEnded = CompletableDeferred<Unit>()

    private lateinit var api: YPayApiImpl
    private lateinit var auth: TokenAuthFacade
    private lateinit var start: TransactionUseCaseB
    private lateinit var poll: PollTransactionFlowUseCase

    @Before
    fun setUp() {
        // Gives http.agent a value only when the JVM has none; an existing value is kept.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "robolectric")
        val context = RuntimeEnvironment.getApplication()
        auth = TokenAuthFacade(
            TokenRepository(MemoryTokenCache(), FileTokenCache(context.getSharedPreferences("ypay_auth", Context.MODE_PRIVATE))),
        )
        // One plain OkHttpClient serves both client flags, so whichever one PayApiService picks,
        // requests go out with no auth interceptor.
        val client = OkHttpClient()
        val serializer = JsonSerializer()
        // Requests go to the server's base URL.
        val network = PayApiService(
            BaseUrlProvider(server.baseUrl),
            mapOf(OkHttpClientKey.Flag.YES to client, OkHttpClientKey.Flag.NO to client),
            serializer,
        )
        val logger = object : RequestsLogger {
            override fun logRequest(request: BaseRequest, result: Result<*>, duration: Duration) {
                // Both versions of the check request complete the deferred; complete() on an
                // already completed deferred does nothing, so only the first logged poll counts.
                if (request is CheckTransactionRequest || request is CheckTransactionV2Request) pollingEnded.complete(Unit)
            }
        }
        // Only ApiEnvironment.Pay is routed, to the service above; auth is passed to the router as
        // well.
        api = YPayApiImpl(NetworkRouter(dispatchers, mapOf(ApiEnvironment.Pay to network), auth), logger, serializer)
        // start and poll share the same api, so both talk to the same server.
        start = TransactionUseCaseB(TransactionRepository(dispatchers, api))
        poll = PollTransactionFlowUseCase(PollTransactionRepository(dispatchers, api, metrica, operations.OperationsRepository()))
    }

    @After
    fun tearDown() {
        // Closes the server first; shutdownNow then interrupts any payer loop still running on the
        // pool.
        server.close()
        pool.shutdownNow()
    }

    /**
     * System.nanoTime() makes each URL new, so every call adds a separate order. Two cups at
     * 150.00 make the 300.00 that statesOf uses as the amount.
     */
    private fun order(): String = server.addOrder(
        "https://pay.example/p/" + System.nanoTime(),
        "merchant-1",
        "RUB",
        listOf(PayApiStandInServer.Item("p-1", "Cup", 2, BigDecimal("150.00"))),
    )

    /**
     * Starts an anonymous card transaction (no token, no card id) with fixed browser data.
     * getOrThrow rethrows a failed start, and the cast expects TransactionDetails, from which the
     * id is taken.
     */
    private suspend fun startFor(orderId: String): TransactionId {
        val params = TransactionParams.TransactionParamsV2(
            orderId = orderId,
            oAuthToken = null,
            id = TransactionParams.Id.Card(null),
            browserData = BrowserData(1000, 1000, 1000, 1000, -180, 24, "ru", false),
        )
        return (start.run(params).getOrThrow() as TransactionDetails).transactionId
    }

    /**
     * Maps each polled status to a screen state for 300.00 RUB. toList() returns only when the
     * polling flow ends, so the list holds everything the flow emitted.
     */
    private suspend fun statesOf(transactionId: TransactionId): List<TransactionState> =
        poll.poll(PollTransactionParams.PollParamsV2(transactionId, null))
            .map { it.toTransactionState(FinancialAmount(BigDecimal("300.00")), "RUB") }
            .toList()

    @Test
    fun transactionIsPolledUntilTheServerAnswersPaid() = runBlocking {
        val orderId = order()
        val transactionId = startFor(orderId)
        // The start made exactly one transaction on the server, for this order.
        val started = server.transactions().single()
        assertEquals(transactionId.value, started.transactionId)
        assertEquals(orderId, started.order.orderId)

        // Pending answers show nothing new and keep the polling going; once test code marks the
        // order paid the next poll ends it as completed. The mark waits for the stand-in's lock on
        // the transaction, so the third poll, counted under that lock, has answered pending.
        val payer = launch(fastClock) {
            // Checks every 100 ms of scaled time, which is every 0.1 ms.
            while (started.polls < 3) delay(100)
            synchronized(started) { started.order.paid = true }
        }
        val states = statesOf(transactionId)
        payer.join()
        // The pending answers add no state; only the final Completed is emitted.
        assertEquals(listOf(TransactionState.Completed), states)
        // Three pending polls before the mark, plus at least the one that saw the order paid, make
        // four or more.
        assertTrue(started.polls >= 4)
        // The server records the paid transaction as CHARGED.
        assertEquals("CHARGED", started.status)
        // A polling that was cut short would report an error through metrica; none was reported.
        assertTrue(errors.isEmpty())
    }

    /** What every processor is built from: the order, billing e-mail and cashback use cases and the config. */
    private class ProcessorParts(
        val orders: OrderDetailsRepository,
        val billingEmail: GetBillingEmailUseCase,
        val cashback: CashbackBatchUseCase,
        val config: BaseConfig,
    )

    /**
     * Builds the shared processor dependencies over the plain api, with both scopes on fastClock.
     */
    private fun processorParts(): ProcessorParts {
        val scopes = object : CoroutineScopes {
            override val mainScope = CoroutineScope(fastClock)
            override val ioScope = CoroutineScope(fastClock)
        }
        val context = RuntimeEnvironment.getApplication()
        /**
         * Order details come from the api through one chain of converters for cart, metadata,
         * payment options and currency.
         */
        val orders = OrderDetailsRepository(
            scopes,
            OrderSessionDataSource(
                dispatchers, api,
                CartConverter(
                    CartItemsConverter(
                        CartItemQuantityConverter(), ProfileConverter(),
                        ReceiptConverter(ContactInfoConverter(), TransferConverter(CardDetailsConverter(), TokenConverter()), AmountConverter()),
                    ),
                    CartTotalConverter(), ProfileConverter(), AddressListConverter(), ItemListConverter(),
                ),
                MetadataConverter(), PaymentOptionsConverter(), CurrencyConverter(),
            ),
        )
        /**
         * The billing e-mail use case reads user details and settings through the same api.
         */
        val billingEmail = GetBillingEmailUseCase(
            dispatchers,
            FetchUserDetailsUseCase(scopes, NetworkDrawableRequest(dispatchers, api, ImageLoader2(context, dispatchers))),
            SettingsLoader(scopes, UserSettingsRequest(dispatchers, UserPaymentMethodConverter(), api)),
        )
        /**
         * The holder returns a default CashbackConfig both at the start and on every getConfig().
         */
        val cashback = CashbackBatchUseCase(dispatchers, object : AbstractConfigHolder(CashbackConfig()) {
            override fun getConfig() = CashbackConfig()
        })
        /**
         * Sandbox config for merchant m-1, the merchant the processor tests add their orders
         * under.
         */
        val config = ConfigConverter().convert(YPayConfig(MerchantData(MerchantId("m-1"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX))
        return ProcessorParts(orders, billingEmail, cashback, config)
    }

    @Test
    fun anonymousCardPaymentStartsPollsAndEndsWithTheOrderPaid() = runBlocking {
        val paymentUrl = "https://pay.example/p/card"
        val orderId = server.addOrder(
            paymentUrl, "m-1", "RUB", listOf(PayApiStandInServer.Item("p-1", "Cup", 2, BigDecimal("150.00"))),
        )
        // Nothing in this test signs auth in, so the polling processor pays as an anonymous user.
        val processor = with(processorParts()) { PollingTransactionProcessor(config, cashback, auth, billingEmail, orders, start, poll, metrica) }

        val payer = launch(fastClock) {
            // The loop waits for the processor's transaction to exist and then for its second
            // poll, counting zero polls while there is none.
            while ((server.transactions().firstOrNull()?.polls ?: 0) < 2) delay(100)
            server.order(paymentUrl)!!.paid = true
        }
        val states = mutableListOf<TransactionState>()
        // process suspends until the processor is done, handing each state to the callback in
        // order.
        processor.process({ states += it }, paymentUrl, PollingTransactionProcessor.EmptyProcessorData, null)
        payer.join()

        val started = server.transactions().single()
        assertEquals(orderId, started.order.orderId)
        // With no user signed in, the transaction is started as anonymous.
        assertTrue(started.body.optBoolean("is_anonymous"))
        assertEquals(TransactionState.Completed, states.first())
        // The cast fails the test unless the last state is Success.
        val paid = (states.last() as TransactionState.Success).successData
        // There are exactly two states: Completed from the polling, then Success with the paid
        // order's data.
        assertEquals(2, states.size)
        assertEquals(orderId, paid.orderId.value)
        assertEquals("Shop", paid.merchantName)
        assertEquals(listOf("p-1" to "2"), paid.cart.items.map { it.productId to it.count })
        // compareTo ignores scale, so 300 and 300.00 compare equal; two cups at 150.00 make 300.
        assertEquals(0, BigDecimal("300").compareTo(BigDecimal(paid.cart.total.toString())))
        assertTrue(paid.metaInfo.isPaymentFinished)
    }

    @Test
    fun anonymousFastPaymentWaitsForTheChosenBankAndEndsPaidWithIt() = runBlocking {
        val paymentUrl = "https://pay.example/p/sbp"
        server.addOrder(paymentUrl, "m-1", "RUB", listOf(PayApiStandInServer.Item("p-1", "Cup", 1, BigDecimal("99.00"))))
        // The default processor data leads here to an SBP transaction, as the payment_method_type
        // check below shows.
        val processor = with(processorParts()) { PaymentTransactionProcessor(config, cashback, auth, billingEmail, orders, start, poll, metrica) }
        // The bank the test picks; its English name, Bank One, is checked on the success data.
        val bank = DiscountModels(
            DiscountModels.DiscountItemModel(
                DiscountModels.TextCodec("Bank One"), true, "Bank 1", "bank1://pay", "BANK_ONE",
                DiscountModels.TypeCodec(null), DiscountModels.UrlCodec("100000000001"),
            ),
            null,
        )

        // The server keeps asking for the bank app; the payment goes on only once the user (here
        // the test, as the bank selection screen) has chosen a bank, and the order is paid after that.
        val states = mutableListOf<TransactionState>()
        processor.process({ state ->
            states += state
            // Holds the processor here until the check request is logged; see pollingEnded.
            if (state == TransactionState.Completed) pollingEnded.await()
            if (state is TransactionState.NewSbpTokenRequest) {
                // The order is still unpaid while the bank is being asked for.
                assertFalse(server.order(paymentUrl)!!.paid)
                // Emitting the bank takes the bank selection screen's place, and the order is
                // marked paid only after that.
                state.bankSelectionBridge!!.sharedFlow.emit(bank)
                server.order(paymentUrl)!!.paid = true
            }
        }, paymentUrl, PaymentTransactionProcessor.DefaultProcessorData, null)

        val started = server.transactions().single()
        // The transaction was started as SBP and as anonymous.
        assertEquals("SBP", started.body.optString("payment_method_type"))
        assertTrue(started.body.optBoolean("is_anonymous"))
        val asked = states.filterIsInstance<TransactionState.NewSbpTokenRequest>().single()
        // The QR link the state carries is the fixed prefix followed by the transaction id.
        assertEquals("https://qr.example/" + started.transactionId, asked.qrUrl)
        val paid = (states.last() as TransactionState.Success).successData
        // The success data carries the chosen bank as the user's SBP token.
        assertEquals("Bank One", paid.userSbpToken!!.bankName.en)
        assertEquals("CHARGED", started.status)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun signedInPaymentWithASavedCardBindsTheOrderStartsWithTheCardAndEndsPaidWithIt() = runBlocking {
        val paymentUrl = "https://pay.example/p/saved"
        val orderId = server.addOrder(paymentUrl, "m-1", "RUB", listOf(PayApiStandInServer.Item("p-1", "Cup", 1, BigDecimal("99.00"))))
        // User 1001 with no e-mail; tok-1 is the token this user's card requests must carry.
        server.addUser("tok-1", PayApiStandInServer.User("1001", "Ann", null, false))
        // Two cards: c-own from the user's own bank and c-2 from another bank; the payment uses
        // c-2.
        server.addCards("tok-1", listOf(PayApiStandInServer.Card("c-own", "1111", "MIR", "OWN", ownBank = true), PayApiStandInServer.Card("c-2", "4242", "VISA", "OTHER")))
        // Signing in on auth lets the AuthInterceptor below add this token to requests.
        auth.signIn("tok-1")
        // The user's cards are asked for with the signed-in user's token.
        val signedInClient = OkHttpClient.Builder().addInterceptor(AuthInterceptor(auth)).build()
        // A second api over the signed-in client, with a logger that does nothing, so its requests
        // never complete pollingEnded.
        val signedInApi = YPayApiImpl(
            NetworkRouter(dispatchers, mapOf(ApiEnvironment.Pay to PayApiService(BaseUrlProvider(server.baseUrl), mapOf(OkHttpClientKey.Flag.YES to signedInClient, OkHttpClientKey.Flag.NO to signedInClient), JsonSerializer())), auth),
            object : RequestsLogger { override fun logRequest(request: BaseRequest, result: Result<*>, duration: Duration) = Unit },
            JsonSerializer(),
        )
        // Scopes for the payment methods view model, both on fastClock.
        val scopes = object : CoroutineScopes {
            override val mainScope = CoroutineScope(fastClock)
            override val ioScope = CoroutineScope(fastClock)
        }
        // The payment methods view model loads cards and bank logos through the signed-in api.
        val methods = PaymentMethodsViewModel(
            scopes,
            SecondBackendUseCase(CardsUseCase(dispatchers, PaymentMethodConverter(AuthMethodConverter(), FlagsConverter()), signedInApi)),
            BankLogosRepository(scopes, BankLogosUseCase(dispatchers, RangeConverter(), signedInApi)),
        )
        // Besides the shared parts, the card processor gets a request handler over the plain api
        // and the methods view model.
        val processor = with(processorParts()) {
            CardTransactionProcessor(
                config, cashback, auth, billingEmail, orders, BackendUseCaseWrapper(PaymentRequestHandler(dispatchers, api)),
                start, poll, metrica, methods,
            )
        }

        // Marks the order paid once the processor's transaction has been polled twice.
        val payer = launch(fastClock) {
            while ((server.transactions().firstOrNull()?.polls ?: 0) < 2) delay(100)
            server.order(paymentUrl)!!.paid = true
        }
        val states = mutableListOf<TransactionState>()
        // CardProcessorData picks c-2 with the user's token; on Completed the callback waits for
        // pollingEnded.
        processor.process({ states += it; if (it == TransactionState.Completed) pollingEnded.await() }, paymentUrl, CardTransactionProcessor.CardProcessorData("c-2", OAuthToken("tok-1")), null)
        payer.join()

        // The order is bound to card payment before the transaction starts with the chosen card.
        assertEquals(listOf(orderId to "CARD"), server.sessionBindings.map { it.first to it.second.getString("payment_method_type") })
        // The transaction starts with card c-2 and is not anonymous.
        val started = server.transactions().single()
        assertEquals("c-2", started.body.getString("card_id"))
        assertFalse(started.body.optBoolean("is_anonymous"))
        val paid = (states.last() as TransactionState.Success).successData
        // 4242 is c-2's last four digits, so the success data carries the chosen card.
        assertEquals("4242", paid.userCard!!.last4Digits)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun unpaidTransactionEndsInAnErrorWhenThePollingTimesOut() = runBlocking {
        // An order nobody marks paid, so the polling only ever sees pending.
        val transactionId = startFor(order())

        // The polling's time limit passes once the server has been polled a second time.
        val clock = launch(fastClock) {
            // The transaction already exists at this point, so single() can be called at once.
            while (server.transactions().single().polls < 2) delay(100)
            // Runs every queued timeout block, which ends the polling at its time limit.
            timeouts.forEach(Runnable::run)
        }
        val states = statesOf(transactionId)
        // Stops the loop if it is still waiting when the polling has ended.
        clock.cancel()
        // The timeout yields one Error state and no other.
        val error = states.single() as TransactionState.Error
        assertTrue(error.exception is PaymentError.UnknownError)
        // The error message starts with Timed out.
        assertTrue(error.exception.message.orEmpty().startsWith("Timed out"))
        // More than one poll happened before the time limit was run.
        assertTrue(server.transactions().single().polls > 1)
        // The server never charged the transaction, which stays PENDING.
        assertEquals("PENDING", server.transactions().single().status)
    }

    @Test
    fun unknownTransactionMapsToAFailureThatIsNotRetried() = runBlocking {
        // tx-none was never started, so the server has no such transaction.
        val states = statesOf(TransactionId("tx-none"))

        val error = (states.single() as TransactionState.Error).exception as PaymentError.TransactionFailure
        // The server's answer maps to the order-not-found reason code.
        assertEquals(PaymentError.TransactionFailure.ReasonCode.ORDER_NOT_FOUND_ERROR, error.reasonCode)
        // The failure is marked as not retryable.
        assertFalse(error.retryable)
    }
}
