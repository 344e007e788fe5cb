package partr

import android.content.Intent
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import example.PartRStart.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.install.identifier.InstallIdentifierClientProvider
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.UserAuthorizationStatus
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/** Part R's jobs from the client's start, against the stand-in pay service. */
@RunWith(RobolectricTestRunner::class)
class PayJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = PayServer(
        PayCatalog(
            "app-7",
            listOf(
                CatalogProduct("coins", "CONSUMABLE", "Coins", 4900),
                CatalogProduct("premium", "NON_CONSUMABLE", "Premium", 29900),
            ),
        )
    )
    private val client = RuStorePayClient.init(context, ConsoleApplicationId("app-7"), mapOf("host" to server.host))

    @After
    fun stop() = server.close()

    /** What the pay sheet does on the server, once the client has its session. */
    private fun purchase(productId: String, purchaseType: String = "ONE_STEP", quantity: Int = 1, orderId: String? = null): String {
        await(client.purchaseInteractor.getPurchaseAvailability())
        return server.createPurchase(productId, purchaseType, quantity, orderId)
    }

    @Test
    fun initialisedClientIsTheInstance() {
        assertTrue(RuStorePayClient.instance === client)
    }

    @Test
    fun purchasesAreAvailable() {
        assertEquals(PurchaseAvailabilityResult.Available, await(client.purchaseInteractor.getPurchaseAvailability()))
    }

    @Test
    fun anonymousUserIsUnauthorized() {
        assertEquals(UserAuthorizationStatus.UNAUTHORIZED, await(client.userInteractor.getUserAuthorizationStatus()))
    }

    @Test
    fun productsComeFromTheCatalogue() {
        val products = await(client.productInteractor.getProducts(listOf(ProductId("premium"), ProductId("unknown"))))
        assertEquals(listOf("premium"), products.map { it.productId.value })
        assertEquals(29900, products.single().price?.value)
    }

    @Test
    fun purchasesCarryTheServersStatus() {
        val id = purchase("coins", "TWO_STEP", quantity = 2, orderId = "order-9")
        server.markPaid(server.invoiceOf(id))
        val purchase = await(client.purchaseInteractor.getPurchases()).single()
        assertEquals(id, purchase.purchaseId.value)
        assertEquals(ProductPurchaseStatus.PAID, purchase.status)
        assertEquals(9800, purchase.price.value)
        assertEquals("order-9", purchase.orderId?.value)
    }

    @Test
    fun paidTwoStepPurchaseIsConfirmed() {
        val id = purchase("premium", "TWO_STEP")
        server.markPaid(server.invoiceOf(id))
        assertEquals(PurchaseId(id), await(client.purchaseInteractor.confirmTwoStepPurchase(PurchaseId(id))))
        assertEquals("CONFIRMED", server.status(id))
    }

    @Test
    fun unpaidTwoStepPurchaseIsCancelled() {
        val id = purchase("premium", "TWO_STEP")
        assertEquals(PurchaseId(id), await(client.purchaseInteractor.cancelTwoStepPurchase(PurchaseId(id))))
        assertEquals("CANCELLED", server.status(id))
    }

    @Test
    fun onlyTheOwnReturnLinkIsTaken() {
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("example://rustore/sdkPay/back?invoiceId=1"))
        val other = Intent(Intent.ACTION_VIEW, Uri.parse("other://rustore/sdkPay/back"))
        assertTrue(client.intentInteractor.proceedIntent(back))
        assertFalse(client.intentInteractor.proceedIntent(other))
    }

    @Test
    fun installIdentifierIsKeptAcrossClients() {
        val first = InstallIdentifierClientProvider().provide(context).installationId?.value
        assertNotNull(first)
        assertEquals(first, InstallIdentifierClientProvider().provide(context).installationId?.value)
    }
}
