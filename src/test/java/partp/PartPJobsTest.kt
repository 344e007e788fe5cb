/*
 * Runs each part P job through the PartPStart helpers against a newly started local store server
 * holding two catalog items. setUp installs that server through HostRedirect, and tearDown ends
 * the tracked client, removes the server and closes it. The shared listener collects every
 * purchase update into one list. buy drives a whole purchase: query details, launch the flow, and
 * wait for the server's order, then either pay it and follow the return link or close the pay
 * station. Most tests compare the SDK's answer with the server's own record of users, orders and
 * inventory.
 */
package partp

import android.app.Activity
import android.net.Uri
import com.privonor.android.mobile.BillingClient
import com.privonor.android.mobile.Config
import com.privonor.android.mobile.JWT
import com.privonor.android.mobile.Purchase
import com.privonor.android.mobile.PurchasesUpdatedListener
import com.unity3d.player.UnityPlayer
import example.PartPStart
import example.PartPStart.Screens
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.partp.HostRedirect
import standin.partp.StoreStandInServer

/** Each part P job, run the way the example runs it, against a fresh stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PartPJobsTest {
    private lateinit var server: StoreStandInServer
    private lateinit var activity: Activity
    private val updates = mutableListOf<Pair<Int, List<Purchase>>>()
    /**
     * Each listener call appends its response code and purchases, using an empty list when
     * purchases is null.
     */
    private val listener = PurchasesUpdatedListener { result, purchases -> updates += result.responseCode to purchases.orEmpty() }
    /**
     * Holds the last client a test stored here, which tearDown ends; other clients built in a test
     * must be ended by that test.
     */
    private var client: BillingClient? = null

    @Before
    fun setUp() {
        server = StoreStandInServer.start(PartPStart.PROJECT_ID, listOf(
            StoreStandInServer.CatalogItem("crystals_100", "100 crystals", "consumable", "0.99", "USD"),
            StoreStandInServer.CatalogItem("no_ads", "No ads", "non_consumable", "2.99", "USD")
        ))
        HostRedirect.install(server)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        client?.endConnection()
        HostRedirect.install(null)
        server.close()
    }

    private fun jwtAuth(player: String) = Config.Integration.Privonor.Authentication.forJWT(
        PartPStart.projectId, JWT.parse(server.issueUserToken(player)).getRightOrThrow())

    /**
     * Builds a client with a JWT for the given player and fails unless connect returns code 0.
     */
    private fun connected(player: String = "player-1"): BillingClient {
        val built = PartPStart.build(activity, PartPStart.config(jwtAuth(player)), listener)
        client = built
        assertEquals(0, PartPStart.connect(built).responseCode)
        return built
    }

    /** Buys [quantity] x [sku]; the test pays the order at the server before the pay station returns. */
    private fun buy(billing: BillingClient, sku: String, quantity: Int, pay: Boolean): StoreStandInServer.Order {
        // single() fails the test unless the catalog lists the SKU exactly once.
        val details = PartPStart.queryProducts(billing, listOf(sku)).second.single()
        assertEquals(0, billing.launchBillingFlow(activity, PartPStart.purchaseParams(details, quantity)).responseCode)
        // The order shows up at the server only some time after the flow launches, so the test
        // waits for it before acting.
        PartPStart.awaitUntil { server.latestOrder() != null }
        val order = server.latestOrder()
        if (pay) {
            // Paying at the server before the redirect means the SDK finds a paid order when the
            // pay station returns.
            server.payOrder(order.id)
            Screens.payStationRedirected(Uri.parse(order.payStationRedirect))
        } else {
            Screens.payStationClosedByUser(activity)
        }
        // buy returns only after the listener has reported, so callers can read updates directly.
        PartPStart.awaitUntil { updates.isNotEmpty() }
        return order
    }

    @Test
    fun p1_buildsAClientForTheConfiguredIntegrationAndRefusesAnEmptyAutomaticOne() {
        assertNotNull(PartPStart.build(activity, PartPStart.config(jwtAuth("player-1")), listener).also { client = it })
        val empty = PartPStart.config(jwtAuth("player-1")).withIntegration(Config.Integration.forAuto())
        // An Auto integration with an empty list is refused at build time with a message starting
        // code=3.
        val refused = runCatching { PartPStart.build(activity, empty, listener) }.exceptionOrNull()
        assertTrue(refused?.message.orEmpty().startsWith("code=3"))
    }

    @Test
    fun p2_connectsWithADeviceLoginTheServerIssued() {
        // The device's identifier, which Robolectric leaves unset.
        android.provider.Settings.Secure.putString(activity.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5d1e0c2b9a874f36")
        // The device login comes from the ANDROID_ID set just above, and the server names that
        // user device: followed by the id.
        val auth = Config.Integration.Privonor.Authentication.forAutoJWT(PartPStart.projectId, PartPStart.loginUuid)
        val billing = PartPStart.build(activity, PartPStart.config(auth), listener).also { client = it }
        assertEquals(0, PartPStart.connect(billing).responseCode)
        assertTrue(billing.isReady)
        val token = PartPStart.authToken(billing).second
        assertEquals("device:5d1e0c2b9a874f36", server.userOf(token?.value.toString()))
    }

    @Test
    fun p2_socialKindsTradeTheProvidersTokenWithTheLoginService() {
        // Both social overloads, with and without a client id, must trade the same provider token
        // for the same server user.
        for (kind in listOf<Config.Integration.Privonor.Authentication>(
            Config.Integration.Privonor.Authentication.forSocial(PartPStart.projectId, PartPStart.loginUuid, com.privonor.android.mobile.LoginUtils.SocialProvider.GOOGLE, "g-token"),
            Config.Integration.Privonor.Authentication.forSocial(PartPStart.projectId, PartPStart.loginUuid, PartPStart.oauth2ClientId,
                com.privonor.android.mobile.LoginUtils.SocialProvider.GOOGLE, "g-token")
        )) {
            val billing = PartPStart.build(activity, PartPStart.config(kind), listener)
            assertEquals(0, PartPStart.connect(billing).responseCode)
            assertEquals("google:g-token", server.userOf(PartPStart.authToken(billing).second?.value.toString()))
            // Each loop client is ended here because tearDown ends only the client field.
            billing.endConnection()
        }
    }

    @Test
    fun p2_oauth2KindUsesTheLoginTheWidgetStoredForItsProject() {
        // The widget login stores a login that the OAuth2 kind with the same login id then reuses.
        PartPStart.loginWithWidget(activity, "player-4", server).getRightOrThrow()
        val oauth2 = Config.Integration.Privonor.Authentication.forOAuth2(PartPStart.projectId, PartPStart.loginUuid, PartPStart.oauth2ClientId)
        val billing = PartPStart.build(activity, PartPStart.config(oauth2), listener).also { client = it }
        assertEquals(0, PartPStart.connect(billing).responseCode)
        assertEquals("widget:player-4", server.userOf(PartPStart.authToken(billing).second?.value.toString()))

        // Nothing is stored for this other login id, so getting a token gives a non-zero code;
        // connect's own result is not checked.
        val otherProject = Config.Integration.Privonor.Authentication.forOAuth2(PartPStart.projectId,
            com.privonor.android.mobile.LoginUuid.parse("11111111-2222-4333-8444-555555555555").getRightOrThrow(), PartPStart.oauth2ClientId)
        val stranger = PartPStart.build(activity, PartPStart.config(otherProject), listener)
        PartPStart.connect(stranger)
        assertFalse(PartPStart.authToken(stranger).first.responseCode == 0)
        stranger.endConnection()
    }

    @Test
    fun p3_queriesTheCatalogItemsAskedFor() {
        // missing is not in the server catalog, so it is left out of the details without turning
        // the result into an error.
        val (result, details) = PartPStart.queryProducts(connected(), listOf("no_ads", "missing"))
        assertEquals(0, result.responseCode)
        assertEquals(listOf("no_ads"), details.map { it.productId })
        assertEquals("No ads", details.single().name)
        // A price of 2.99 in micros is 2.99 × 1,000,000 = 2,990,000.
        assertEquals(2_990_000L, details.single().oneTimePurchaseOfferDetails?.priceAmountMicros)
    }

    @Test
    fun p4_aPaidOrderReachesThePurchasesListenerAndTheInventory() {
        // Buying and paying for 2 crystals gives one update with code 0 whose order id is the
        // server's invoice id.
        val order = buy(connected(), "crystals_100", 2, pay = true)
        val (code, purchases) = updates.single()
        assertEquals(0, code)
        assertEquals(listOf("crystals_100"), purchases.flatMap { it.products }.distinct())
        assertEquals(order.invoiceId.toString(), purchases.first().orderId)
        // The player's inventory grows by the ordered quantity, 2.
        assertEquals(2L, server.inventoryQuantity("player-1", "crystals_100"))
    }

    @Test
    fun p4_leavingThePayStationUnpaidReportsACancel() {
        val order = buy(connected(), "crystals_100", 1, pay = false)
        // An unpaid exit gives a single update with code 1, leaves the order NEW and grants
        // nothing.
        assertEquals(1, updates.single().first)
        assertEquals(StoreStandInServer.OrderStatus.NEW, order.status)
        assertEquals(0L, server.inventoryQuantity("player-1", "crystals_100"))
    }

    @Test
    fun p5_consumingAPurchaseTakesItFromTheInventory() {
        // The holding is seeded at the server before connecting, so queryPurchases lists it
        // without a buy.
        server.addHolding("player-1", "crystals_100", 2)
        val billing = connected()
        val purchase = PartPStart.queryPurchases(billing).second.first()
        assertEquals(0, PartPStart.consume(billing, purchase.purchaseToken).responseCode)
        // Consuming one purchase token takes one unit, so 2 held becomes 1.
        assertEquals(1L, server.inventoryQuantity("player-1", "crystals_100"))
    }

    @Test
    fun p6_purchasesListWhatThePlayerHolds() {
        server.addHolding("player-1", "no_ads", 1)
        // Another player's holding must not show up in player-1's purchases.
        server.addHolding("player-2", "crystals_100", 5)
        val (result, purchases) = PartPStart.queryPurchases(connected("player-1"))
        assertEquals(0, result.responseCode)
        assertEquals(listOf("no_ads"), purchases.flatMap { it.products })
    }

    @Test
    fun p6_withEventsATokenTheServerRefusesIsAnErrorNotAnEmptyList() {
        // The player's token comes from an earlier server, whose key this one does not share.
        val earlier = StoreStandInServer.start(PartPStart.PROJECT_ID, emptyList())
        val token = JWT.parse(earlier.issueUserToken("player-1")).getRightOrThrow()
        earlier.close()
        val auth = Config.Integration.Privonor.Authentication.forJWT(PartPStart.projectId, token)
        val events = Config.Integration.Privonor.Events.newBuilder().withDefaultQueryPeriodMillis(null).build()
        val billing = PartPStart.build(activity, PartPStart.config(auth).withIntegration(Config.Integration.forPrivonor(auth).withEvents(events)), listener)
        client = billing
        assertEquals(0, PartPStart.connect(billing).responseCode)
        assertNotEquals(0, PartPStart.queryPurchases(billing).first.responseCode)
    }

    @Test
    fun p7_validatesThePurchaseOfAPaidOrderOnly() {
        server.addHolding("player-1", "crystals_100", 1)
        val billing = connected()
        buy(billing, "no_ads", 1, pay = true)
        // The listener's single purchase is the paid no_ads order, which must validate with code
        // 0.
        val paid = updates.single().second.single()
        assertEquals(0, PartPStart.validate(billing, paid.purchaseToken).responseCode)
        // A held item with no paid order behind it does not validate.
        val held = PartPStart.queryPurchases(billing).second.first { "crystals_100" in it.products }
        assertFalse(PartPStart.validate(billing, held.purchaseToken).responseCode == 0)
    }

    @Test
    fun p8_theAuthenticationTokenIsThePlayers() {
        // A client connected as player-7 yields a token the server maps back to player-7.
        val (result, token) = PartPStart.authToken(connected("player-7"))
        assertEquals(0, result.responseCode)
        assertEquals("player-7", server.userOf(token?.value.toString()))
    }

    @Test
    fun p9_theWebShopOpensTheShopForThePlayerAndItem() {
        // webShop reports the URL it opened after the opened prefix; its query carries the player,
        // the item, and buy_button as utm_content.
        val opened = Uri.parse(PartPStart.webShop(activity, "no_ads").substringAfter("opened "))
        assertEquals("shop.example.test", opened.host)
        assertEquals(PartPStart.PLAYER, opened.getQueryParameter("user-id"))
        assertEquals("no_ads", opened.getQueryParameter("purchase-sku"))
        assertEquals("buy_button", opened.getQueryParameter("utm_content"))
    }

    @Test
    fun p10_theLoginWidgetSignsThePlayerIn() {
        val info = PartPStart.loginWithWidget(activity, "player-9", server)
        // The widget's token maps at the server to widget: followed by the player name.
        assertEquals("widget:player-9", server.userOf(info.getRightOrThrow().token.value.toString()))
    }

    @Test
    fun p11_closingTheCheckoutSheetReportsClosed() {
        val closed = PartPStart.showCheckout(activity, "https://checkout.example.test/pay")
        // The user closes the sheet before the page posts anything, so the result is closed with
        // paymentAttempted false.
        Screens.checkoutClosedByUser()
        PartPStart.awaitUntil { closed.isNotEmpty() }
        val outcome = JSONObject(closed.single())
        assertEquals("closed", outcome.getString("outcome"))
        assertFalse(outcome.getBoolean("paymentAttempted"))
    }

    @Test
    fun p12_trustedTimeAdvancesWithTheMonotonicClock() {
        // trustedTime is read with this activity set as UnityPlayer's current activity.
        UnityPlayer.currentActivity = activity
        // The reading's text starts with the epoch millis before the first space.
        val first = PartPStart.trustedTime().substringBefore(' ').toLong()
        // Idling the main looper moves Robolectric's clock on by 90 seconds without real waiting.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(90))
        val later = com.belmelio.backend.TrustedTimeHelper.computeUnixEpochMillis()
        // The difference is exactly 90,000 ms, the time the looper was advanced.
        assertEquals(90_000L, later - first)
    }
}
