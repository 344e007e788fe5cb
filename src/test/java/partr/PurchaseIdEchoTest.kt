/*
 * Checks that confirming a paid purchase and cancelling an unpaid one each fail with their own
 * message when the stub server answers with a purchase id other than the one sent. The server is
 * built per instance. The client, both purchases and the echo override are set up inside the
 * single test, before the two calls run.
 */
package partr

import example.PartRStart.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.PurchaseId
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/** Confirming or cancelling holds only when the server answers for the purchase that was asked about. */
@RunWith(RobolectricTestRunner::class)
class PurchaseIdEchoTest {
    private val server = PayServer(PayCatalog("app-7", listOf(CatalogProduct("coins", "CONSUMABLE", "Coins", 4900))))

    @After
    fun stop() = server.close()

    @Test
    fun anotherEchoedIdFailsConfirmAndCancel() {
        val client = RuStorePayClient.init(RuntimeEnvironment.getApplication(), ConsoleApplicationId("app-7"), mapOf("host" to server.host))
        // the session that purchases made on the server (as the pay sheet would) belong to
        await(client.purchaseInteractor.getPurchaseAvailability())
        // markPaid takes the purchase's invoice, not the purchase id.
        val paid = server.createPurchase("coins", "TWO_STEP").also { server.markPaid(server.invoiceOf(it)) }
        val unpaid = server.createPurchase("coins", "TWO_STEP")
        // This id matches neither paid nor unpaid, so neither call gets back the id it sent.
        server.echoedPurchaseId = "someone-else"
        // runCatching keeps a failed confirm from skipping the cancel call, so both messages get
        // checked.
        val confirm = runCatching { await(client.purchaseInteractor.confirmTwoStepPurchase(PurchaseId(paid))) }
        val cancel = runCatching { await(client.purchaseInteractor.cancelTwoStepPurchase(PurchaseId(unpaid))) }
        assertEquals("Mismatched purchase id on purchase confirmation", confirm.exceptionOrNull()?.message)
        assertEquals("Mismatched purchase id on purchase cancellation", cancel.exceptionOrNull()?.message)
    }
}
