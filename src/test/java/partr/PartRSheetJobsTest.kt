package partr

import android.app.Activity
import androidx.activity.ComponentActivity
import example.PartRStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.PurchaseId
import stubs.partr.PayServer

/**
 * Buying through the pay sheet as the example starts it (R5 a product, R6 the app, R7 a change of
 * subscription); test code pays each invoice while its payment page is open.
 */
@RunWith(RobolectricTestRunner::class)
class PartRSheetJobsTest {
    private lateinit var server: PayServer
    private lateinit var client: RuStorePayClient
    private lateinit var host: Activity
    private val pay: (PurchaseId) -> Unit = { server.markPaid(server.invoiceOf(it.value)) }

    @Before
    fun setUp() {
        server = PayServer(PartRStart.catalog)
        client = RuStorePayClient.init(RuntimeEnvironment.getApplication(), ConsoleApplicationId(PartRStart.APPLICATION_ID), mapOf("host" to server.host))
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // As the example host does: new Intents go to the client's intent interactor.
        (host as ComponentActivity).addOnNewIntentListener { client.intentInteractor.proceedIntent(it) }
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun aProductPaidOnTheSheetIsBought() {
        val bought = PartRStart.buyProduct(host, client, pay)
        assertEquals("coins_100 x2", bought.substringBeforeLast(' '))
        assertEquals("CONFIRMED", server.status(bought.substringAfterLast(' ')))
    }

    @Test
    fun theAppPaidOnTheSheetIsBought() {
        val bought = PartRStart.buyApplication(host, client, pay)
        assertEquals("CONFIRMED 149,00 ₽", bought.substringAfter(' '))
    }

    @Test
    fun aPaidSubscriptionIsChangedForTheNewOne() {
        val (monthly, yearly) = PartRStart.changeSubscription(host, client, pay).split(" -> ")
        assertEquals("CLOSED", server.status(monthly))
        assertEquals("yearly", yearly.substringBefore(' '))
        assertEquals("ACTIVE", server.status(yearly.substringAfter(' ')))
    }
}
