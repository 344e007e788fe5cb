/*
 * Tests purchases through RuStorePayClient with the pay sheet played by lambdas set as the
 * container's paySheetOpener. Each lambda publishes an outcome for the purchase it receives
 * through purchaseResultPresenter. The purchase call then succeeds with the published result, or
 * fails with a purchase exception for a Cancelled or Failed outcome. PartRPurchaseTest covers
 * product purchases and refusals. PartRAppAndSubscriptionTest covers buying the app and changing a
 * subscription, with an opener that pays the invoice before it publishes. Both classes start a
 * fresh PayServer for each test and initialize the client against its host.
 */
package partr

import example.PartRStart
import example.PartRStart.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.PayServiceContainer
import ru.rustore.sdk.pay.internal.PurchaseResult
import ru.rustore.sdk.pay.internal.PurchaseResultDto
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.RuStorePaymentException
import stubs.partr.CatalogProduct
import stubs.partr.PayServer

/**
 * Buying a product through the client: the purchase is made on the server and its pay sheet's
 * outcome becomes the call's result. The sheet is played here by test code.
 */
@RunWith(RobolectricTestRunner::class)
class PartRPurchaseTest {
    private lateinit var server: PayServer
    private lateinit var client: RuStorePayClient
    /**
     * A getter, so each use reads the current PayServiceContainer.instance.
     */
    private val container get() = PayServiceContainer.instance!!

    @Before
    fun setUp() {
        // The example catalog, in which coins_100 costs 9900 per unit by the prices asserted
        // below.
        server = PayServer(PartRStart.catalog)
        client = RuStorePayClient.init(RuntimeEnvironment.getApplication(), ConsoleApplicationId(PartRStart.APPLICATION_ID), mapOf("host" to server.host))
    }

    @After
    fun tearDown() = server.close()

    /**
     * Two units of coins_100 under order id order-7, which the server prices at 2 × 9900 = 19800.
     */
    private val params = ProductPurchaseParams(ProductId("coins_100"), Quantity(2), OrderId("order-7"))

    @Test
    fun theSheetsOutcomeIsTheResult() {
        // The opener publishes success before it returns, and the purchase call still takes that
        // outcome as its result.
        container.paySheetOpener = ru.rustore.sdk.pay.internal.PaySheetOpener { purchase ->
            val paid = ProductPurchaseResult(OrderId("order-7"), purchase.purchaseId, ProductId("coins_100"), purchase.invoiceId,
                PurchaseType.TWO_STEP, ProductType.CONSUMABLE, Quantity(2), true)
            container.purchaseResultPresenter.publish(purchase.purchaseId, PurchaseResult.Outcome.Success(PurchaseResultDto(paid)))
        }
        // The result comes from the published outcome, yet the server still shows INVOICE_CREATED
        // because nothing paid the invoice.
        val result = await(client.purchaseInteractor.purchase(params, PurchaseType.TWO_STEP))
        assertEquals("INVOICE_CREATED", server.status(result.purchaseId.value))
        // The price is the total for the quantity: 2 × 9900 = 19800.
        assertEquals(19800, await(client.purchaseInteractor.getPurchase(result.purchaseId)).price.value)
        // The new purchase id is the last entry in the container's purchaseHistory.
        assertEquals(result.purchaseId, container.purchaseHistory.last())
    }

    @Test
    fun aCancelledOrFailedSheetIsAnError() {
        // A Cancelled outcome makes the call fail with ProductPurchaseCancelled.
        container.paySheetOpener = ru.rustore.sdk.pay.internal.PaySheetOpener { purchase ->
            container.purchaseResultPresenter.publish(purchase.purchaseId, PurchaseResult.Outcome.Cancelled(purchase.purchaseId, purchase.invoiceId, null))
        }
        try {
            await(client.purchaseInteractor.purchase(params))
            fail("a cancelled sheet gave a purchase")
        } catch (expected: RuStorePaymentException.ProductPurchaseCancelled) {
        }

        // A Failed outcome becomes ProductPurchaseException whose cause is the published
        // exception, here with message "declined".
        container.paySheetOpener = ru.rustore.sdk.pay.internal.PaySheetOpener { purchase ->
            container.purchaseResultPresenter.publish(purchase.purchaseId, PurchaseResult.Outcome.Failed(null, purchase.purchaseId,
                ProductId("coins_100"), purchase.invoiceId, Quantity(2), PurchaseType.ONE_STEP, true, ProductType.CONSUMABLE, IllegalStateException("declined")))
        }
        try {
            await(client.purchaseInteractor.purchase(params))
            fail("a failed sheet gave a purchase")
        } catch (expected: RuStorePaymentException.ProductPurchaseException) {
            assertEquals("declined", expected.cause!!.message)
        }
    }

    @Test
    fun anUnknownProductIsRefusedBeforeAnySheet() {
        // The opener fails the test if it is ever called, so the PRODUCT_NOT_FOUND refusal must
        // come before any sheet is opened.
        container.paySheetOpener = ru.rustore.sdk.pay.internal.PaySheetOpener { fail("a sheet opened for an unknown product") }
        try {
            await(client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("nope"))))
            fail("an unknown product was bought")
        } catch (expected: RuStorePaymentException.RuStorePaymentNetworkException) {
            assertEquals("PRODUCT_NOT_FOUND", expected.code)
        }
    }
}

/** Buying the app itself and changing a subscription, through the same pay-sheet outcome. */
@RunWith(RobolectricTestRunner::class)
class PartRAppAndSubscriptionTest {
    private lateinit var server: PayServer
    private lateinit var client: RuStorePayClient
    private val container get() = PayServiceContainer.instance!!

    @Before
    fun setUp() {
        // Adds two subscriptions to the example catalog: monthly at 19900 and yearly at 199000.
        val subscriptions = listOf(CatalogProduct("monthly", "SUBSCRIPTION", "Monthly", 19900), CatalogProduct("yearly", "SUBSCRIPTION", "Yearly", 199000))
        // applicationPrice sets the 19900 that buying the app costs.
        server = PayServer(PartRStart.catalog.copy(products = PartRStart.catalog.products + subscriptions, applicationPrice = 19900))
        client = RuStorePayClient.init(RuntimeEnvironment.getApplication(), ConsoleApplicationId(PartRStart.APPLICATION_ID), mapOf("host" to server.host))
        // Unlike the product tests, this opener marks the invoice paid on the server before it
        // publishes success, so every purchase here ends paid.
        container.paySheetOpener = ru.rustore.sdk.pay.internal.PaySheetOpener { purchase ->
            server.markPaid(purchase.invoiceId.value)
            val paid = ProductPurchaseResult(null, purchase.purchaseId, ProductId("-"), purchase.invoiceId, PurchaseType.ONE_STEP, null, null, true)
            container.purchaseResultPresenter.publish(purchase.purchaseId, PurchaseResult.Outcome.Success(PurchaseResultDto(paid)))
        }
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun theAppItselfIsBoughtAsAnAppPurchase() {
        // The app purchase is expected to have no product type, status CONFIRMED and the
        // application price of 19900.
        val purchase = await(client.purchaseInteractor.purchaseApplication())
        assertEquals(null, purchase.productType)
        assertEquals(ru.rustore.sdk.pay.model.ApplicationPurchaseStatus.CONFIRMED, purchase.status)
        assertEquals(19900, purchase.price.value)
        // The purchase repository's cache holds the app purchase, whose page URL is the server
        // host + "/apps/" + application id.
        val shown = container.purchaseRepository.cachedDataSource.applicationPurchase!!
        assertEquals(purchase.purchaseId, shown.purchaseId)
        assertEquals(server.host + "/apps/" + PartRStart.APPLICATION_ID, shown.applicationInfo.url.value)
    }

    @Test
    fun onlyASubscriptionCanBeChanged() {
        await(client.purchaseInteractor.getPurchaseAvailability()) // the session the purchases belong to
        // A ONE_STEP consumable purchase made directly on the server, under the session opened
        // above.
        val coins = ru.rustore.sdk.pay.model.PurchaseId(server.createPurchase("coins_100", "ONE_STEP"))
        try {
            // Changing a purchase that is not a subscription is refused with
            // RuStorePayInvalidActivePurchase.
            await(client.purchaseInteractor.updateSubscription(coins, ProductPurchaseParams(ProductId("yearly"))))
            fail("a consumable purchase was changed as a subscription")
        } catch (expected: RuStorePaymentException.RuStorePayInvalidActivePurchase) {
        }

        // The monthly subscription is paid before it is changed.
        val monthly = ru.rustore.sdk.pay.model.PurchaseId(server.createPurchase("monthly", "ONE_STEP"))
        server.markPaid(server.invoiceOf(monthly.value))
        // updateSubscription returns the new yearly purchase, which the server shows as ACTIVE and
        // prices at 199000.
        val yearly = await(client.purchaseInteractor.updateSubscription(monthly, ProductPurchaseParams(ProductId("yearly"))))
        assertEquals("ACTIVE", server.status(yearly.purchaseId.value))
        assertEquals(199000, await(client.purchaseInteractor.getPurchase(yearly.purchaseId)).price.value)
    }
}
