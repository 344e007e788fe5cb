package partr

import org.robolectric.RuntimeEnvironment
import example.PartRStart.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.UserAuthorizationStatus
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/** The rules part R's jobs rest on: paid state, signatures, echoed ids, tokens and connection errors. */
@RunWith(RobolectricTestRunner::class)
class PayRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val servers = mutableListOf<PayServer>()

    private fun client(paymentsEnabled: Boolean = true, openSession: Boolean = true): Pair<PayServer, RuStorePayClient> {
        val products = listOf(
            CatalogProduct("coins", "CONSUMABLE", "Coins", 4900),
            CatalogProduct("premium", "NON_CONSUMABLE", "Premium", 29900),
            CatalogProduct("monthly", "SUBSCRIPTION", "Monthly", 19900, period = "P1M"),
        )
        val server = PayServer(PayCatalog("app-7", products, paymentsEnabled = paymentsEnabled)).also(servers::add)
        val client = RuStorePayClient.init(context, ConsoleApplicationId("app-7"), mapOf("host" to server.host))
        // the session that purchases made on the server (as the pay sheet would) belong to
        if (openSession) await(client.purchaseInteractor.getPurchaseAvailability())
        return server to client
    }

    private fun failure(block: () -> Any?): Throwable = runCatching(block).exceptionOrNull() ?: error("no failure")

    @After
    fun stop() = servers.forEach(PayServer::close)

    @Test
    fun onlyPaidPurchasesAreAvailable() {
        val (server, client) = client()
        fun available(id: String) = await(client.purchaseInteractor.isPurchaseAvailable(PurchaseId(id)))
        val unpaid = server.createPurchase("coins")
        val oneStep = server.createPurchase("coins").also { server.markPaid(server.invoiceOf(it)) }
        val twoStep = server.createPurchase("premium", "TWO_STEP").also { server.markPaid(server.invoiceOf(it)) }
        val subscription = server.createPurchase("monthly").also { server.markPaid(server.invoiceOf(it)) }
        val cancelled = server.createPurchase("coins", "TWO_STEP")
        await(client.purchaseInteractor.cancelTwoStepPurchase(PurchaseId(cancelled)))
        assertEquals(
            listOf(false, true, true, true, false),
            listOf(unpaid, oneStep, twoStep, subscription, cancelled).map(::available),
        )
    }

    @Test
    fun answersFailTheSignatureCheck() {
        val (server, client) = client()
        server.signatureFault = PayServer.SignatureFault.TAMPERED
        val tampered = failure { await(client.productInteractor.getProducts(listOf(ProductId("coins")))) }
        assertTrue(tampered.toString(), tampered is RuStorePaymentException.RuStorePaySignatureException)
        server.signatureFault = PayServer.SignatureFault.UNKNOWN_KEY
        val unknownKey = failure { await(client.productInteractor.getProducts(listOf(ProductId("coins")))) }
        assertTrue(unknownKey.toString(), unknownKey.message.orEmpty().startsWith("Invalid signature. Not found key by id:key-unpublished"))
    }

    @Test
    fun anotherEchoedIdFailsConfirmAndCancel() {
        val (server, client) = client()
        val paid = server.createPurchase("premium", "TWO_STEP").also { server.markPaid(server.invoiceOf(it)) }
        val unpaid = server.createPurchase("coins", "TWO_STEP")
        server.echoedPurchaseId = "someone-else"
        val confirm = failure { await(client.purchaseInteractor.confirmTwoStepPurchase(PurchaseId(paid))) }
        val cancel = failure { await(client.purchaseInteractor.cancelTwoStepPurchase(PurchaseId(unpaid))) }
        assertEquals("Mismatched purchase id on purchase confirmation", confirm.message)
        assertEquals("Mismatched purchase id on purchase cancellation", cancel.message)
    }

    @Test
    fun serverRefusalsReachTheCallerWithTheirCode() {
        val (server, client) = client()
        val unpaid = server.createPurchase("premium", "TWO_STEP")
        val confirm = failure { await(client.purchaseInteractor.confirmTwoStepPurchase(PurchaseId(unpaid))) }
        assertEquals("INVALID_PURCHASE_STATUS", (confirm as RuStorePaymentException.RuStorePaymentNetworkException).code)
        val missing = failure { await(client.purchaseInteractor.getPurchase(PurchaseId("nope"))) }
        assertEquals("PURCHASE_NOT_FOUND", (missing as RuStorePaymentException.RuStorePaymentNetworkException).code)
    }

    @Test
    fun emptyPaymentTokenMakesPurchasesUnavailable() {
        val (_, client) = client(paymentsEnabled = false, openSession = false)
        val result = await(client.purchaseInteractor.getPurchaseAvailability())
        assertTrue(result.toString(), (result as PurchaseAvailabilityResult.Unavailable).cause is RuStorePaymentException.EmptyPaymentTokenException)
    }

    @Test
    fun noConnectionCountsAsUnauthorized() {
        val (server, client) = client(openSession = false)
        server.close()
        assertEquals(UserAuthorizationStatus.UNAUTHORIZED, await(client.userInteractor.getUserAuthorizationStatus()))
        val products = failure { await(client.productInteractor.getProducts(listOf(ProductId("coins")))) }
        assertEquals("NO_CONNECTION", (products as RuStorePaymentException.RuStorePaymentNetworkException).code)
    }
}
