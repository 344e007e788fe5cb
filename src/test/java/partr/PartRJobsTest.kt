/*
 * Runs the pay client's jobs under Robolectric against a local PayServer built from the example's
 * catalog. setUp starts a fresh server for every test and calls RuStorePayClient.init with the
 * server's address as the "host" option, so the client talks to that server. When a test needs
 * another server set-up, it closes the current one, starts a new one and calls init again.
 * PartRStart.await hands back a call's result or throws its error, so expected failures are caught
 * by type and their code is checked. Tests that sign a user in sign out and stop the session
 * service in a finally block.
 */
package partr

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import example.PartRStart
import example.PartRStart.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.install.identifier.InstallIdentifierClientProvider
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.PayServiceContainer
import ru.rustore.sdk.pay.internal.User
import ru.rustore.sdk.user.profile.UserProfile
import ru.rustore.sdk.user.profile.UserProfileProvider
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.UserAuthorizationStatus
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/** Part R's jobs through the client, as the example host starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PartRJobsTest {
    /**
     * Robolectric's application; some tests edit its package info through the package manager's
     * shadow.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Tests that need another catalog reassign this, and tearDown closes whichever server is
     * current when the test ends.
     */
    private lateinit var server: PayServer
    private lateinit var client: RuStorePayClient

    /**
     * Runs before each test, so no test sees a server or client left by another.
     */
    @Before
    fun setUp() {
        server = PayServer(PartRStart.catalog)
        // initNeedsTheSchemeMetaData expects this client to stay RuStorePayClient.instance even
        // after a later init fails.
        client = RuStorePayClient.init(app, ConsoleApplicationId(PartRStart.APPLICATION_ID), mapOf("host" to server.host))
    }

    /**
     * Closes the server the test ended with, which may be a replacement started inside the test.
     */
    @After
    fun tearDown() = server.close()

    @Test
    fun initNeedsTheSchemeMetaData() {
        // Replaces the application's meta-data with an empty Bundle, so no scheme is left for init
        // to read and no host option is passed to make up for it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle()
        try {
            RuStorePayClient.init(app, ConsoleApplicationId(PartRStart.APPLICATION_ID))
            fail("init passed without the scheme")
        } catch (expected: RuStorePaymentException.ApplicationSchemeWasNotProvided) {
        }
        // A failed init is expected to leave the instance from setUp in place.
        assertEquals(client, RuStorePayClient.instance)
    }

    @Test
    fun availabilityFollowsThePaymentToken() {
        // The example catalog has payments enabled, so availability comes back Available.
        assertEquals(PurchaseAvailabilityResult.Available, await(client.purchaseInteractor.getPurchaseAvailability()))

        server.close()
        // Only paymentsEnabled changes, and a new init is needed because the first client points
        // at the closed server.
        server = PayServer(PartRStart.catalog.copy(paymentsEnabled = false))
        val fresh = RuStorePayClient.init(app, ConsoleApplicationId(PartRStart.APPLICATION_ID), mapOf("host" to server.host))
        val result = await(fresh.purchaseInteractor.getPurchaseAvailability())
        // The cast fails the test if the result is not Unavailable, and the cause must be the
        // empty payment token error.
        assertTrue((result as PurchaseAvailabilityResult.Unavailable).cause is RuStorePaymentException.EmptyPaymentTokenException)
    }

    @Test
    fun authorizationComesFromTheSessionSource() {
        // A profile signed in through UserProfileProvider alone still gives UNAUTHORIZED and a
        // null profile, because without a session the client reports no user.
        UserProfileProvider.signIn(UserProfile("Anna", null))
        assertEquals(UserAuthorizationStatus.UNAUTHORIZED, await(client.userInteractor.getUserAuthorizationStatus()))
        assertEquals(null, await(PayServiceContainer.instance!!.userProfileLoadAction()))

        // PartRStart.Screens.signIn returns a running service bound to this server, and the
        // finally block stops it.
        val service = PartRStart.Screens.signIn(server, "Anna")
        try {
            // A client initialized after the sign-in reports AUTHORIZED and loads the profile as
            // User("Anna", null).
            val signedIn = RuStorePayClient.init(app, ConsoleApplicationId(PartRStart.APPLICATION_ID), mapOf("host" to server.host))
            assertEquals(UserAuthorizationStatus.AUTHORIZED, await(signedIn.userInteractor.getUserAuthorizationStatus()))
            assertEquals(User("Anna", null), await(PayServiceContainer.instance!!.userProfileLoadAction()))
        } finally {
            UserProfileProvider.signIn(null)
            service.stop()
        }
    }

    @Test
    fun noConnectionMeansUnauthorizedButOtherErrorsPassOn() {
        // With the server closed the session request cannot connect, and the test expects that to
        // read as UNAUTHORIZED rather than fail.
        server.close()
        assertEquals(UserAuthorizationStatus.UNAUTHORIZED, await(client.userInteractor.getUserAuthorizationStatus()))

        // A catalog for another application id makes the server refuse this one, and that refusal
        // must reach the caller as a network exception with code UNKNOWN_APPLICATION rather than
        // turn into UNAUTHORIZED.
        server = PayServer(PayCatalog("another-app", emptyList()))
        val stranger = RuStorePayClient.init(app, ConsoleApplicationId(PartRStart.APPLICATION_ID), mapOf("host" to server.host))
        try {
            await(stranger.userInteractor.getUserAuthorizationStatus())
            fail("an unknown application got a session")
        } catch (expected: RuStorePaymentException.RuStorePaymentNetworkException) {
            assertEquals("UNKNOWN_APPLICATION", expected.code)
        }
    }

    @Test
    fun productsAreTheKnownOnesAsked() {
        // Unknown ids are dropped instead of failing the call: asking for premium and nope returns
        // only premium.
        val products = await(client.productInteractor.getProducts(listOf(ProductId("premium"), ProductId("nope"))))
        assertEquals(listOf("premium"), products.map { it.productId.value })
        // The label is the catalog price formatted with a comma as the decimal separator and the
        // ruble sign.
        assertEquals("299,00 ₽", products.single().amountLabel.value)
    }

    @Test
    fun aPurchaseIsAvailableOnlyOncePaidAndThenConfirms() {
        await(client.purchaseInteractor.getPurchaseAvailability()) // the session the purchase belongs to
        // createPurchase makes a TWO_STEP purchase directly on the server and returns its id, with
        // no pay sheet involved.
        val id = PurchaseId(server.createPurchase("premium", "TWO_STEP"))
        // A new purchase is INVOICE_CREATED and is not available until its invoice is paid.
        assertEquals(ProductPurchaseStatus.INVOICE_CREATED, await(client.purchaseInteractor.getPurchases()).single().status)
        assertFalse(await(client.purchaseInteractor.isPurchaseAvailable(id)))
        // Confirming before payment is refused by the server with code INVALID_PURCHASE_STATUS.
        try {
            await(client.purchaseInteractor.confirmTwoStepPurchase(id))
            fail("an unpaid purchase was confirmed")
        } catch (expected: RuStorePaymentException.RuStorePaymentNetworkException) {
            assertEquals("INVALID_PURCHASE_STATUS", expected.code)
        }

        // invoiceOf finds the purchase's invoice, and marking that invoice paid is what makes the
        // purchase available and confirmable.
        server.markPaid(server.invoiceOf(id.value))
        assertTrue(await(client.purchaseInteractor.isPurchaseAvailable(id)))
        // confirmTwoStepPurchase returns the same id, after which the purchase reads CONFIRMED and
        // its acknowledgement state reads ACKNOWLEDGED.
        assertEquals(id, await(client.purchaseInteractor.confirmTwoStepPurchase(id)))
        assertEquals(ProductPurchaseStatus.CONFIRMED, await(client.purchaseInteractor.getPurchase(id)).status)
        assertEquals("ACKNOWLEDGED", await(client.purchaseInteractor.getAcknowledgementState(id)))
    }

    @Test
    fun cancelledPurchaseIsNotAvailable() {
        await(client.purchaseInteractor.getPurchaseAvailability())
        // PartRPurchaseTest prices two coins_100 at 19800, so three come to 3 × 9900 = 29700, the
        // price checked below.
        val id = PurchaseId(server.createPurchase("coins_100", "TWO_STEP", quantity = 3))
        server.markPaid(server.invoiceOf(id.value))
        // The purchase is cancelled after payment; it keeps its price but is no longer available.
        assertEquals(id, await(client.purchaseInteractor.cancelTwoStepPurchase(id)))
        val purchase = await(client.purchaseInteractor.getPurchase(id))
        assertEquals(ProductPurchaseStatus.CANCELLED, purchase.status)
        assertEquals(29700, purchase.price.value)
        assertFalse(await(client.purchaseInteractor.isPurchaseAvailable(id)))
    }

    @Test
    fun onlyTheSchemeBackLinkIsProceeded() {
        // A VIEW intent with the example scheme and the rustore/sdkPay/back path is handled even
        // with a query string; another scheme or a non-VIEW intent returns false.
        assertTrue(client.intentInteractor.proceedIntent(Intent(Intent.ACTION_VIEW, Uri.parse("example://rustore/sdkPay/back?status=ok"))))
        assertFalse(client.intentInteractor.proceedIntent(Intent(Intent.ACTION_VIEW, Uri.parse("other://rustore/sdkPay/back"))))
        assertFalse(client.intentInteractor.proceedIntent(Intent(Intent.ACTION_MAIN)))
    }

    @Test
    fun installationIdStaysUntilTheAppIsInstalledAgain() {
        // Each provide call builds a new provider, so equal ids show that the id outlives the
        // provider object.
        val first = InstallIdentifierClientProvider().provide(app).installationId
        assertEquals(first, InstallIdentifierClientProvider().provide(app).installationId)

        // Moving firstInstallTime forward by 60_000 ms makes the package look reinstalled, and the
        // test expects a new id that then stays the same.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime += 60_000
        val afterReinstall = InstallIdentifierClientProvider().provide(app).installationId
        assertNotEquals(first, afterReinstall)
        assertEquals(afterReinstall, InstallIdentifierClientProvider().provide(app).installationId)
    }
}
