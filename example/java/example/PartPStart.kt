/*
 * Part P's start runs each library job against the store server in order and keeps one line per
 * job, with failures caught as lines rather than thrown. `run` builds one billing client and
 * threads its results between jobs: the product details from P3 feed P4's purchase, and the
 * purchases from P6 feed the consume and validate jobs. Every asynchronous call parks its
 * callback's value in a local and waits on `awaitUntil`, which keeps idling Robolectric's main
 * looper. `Screens` stands in for the system and the player: it opens each screen the library
 * asked for, presses Back or follows a redirect, and hands the result back to the screen that
 * started it.
 */
package example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.belmelio.backend.TrustedTimeHelper
import com.belmelio.payments.privonor.PrivonorCheckoutSheet
import com.privonor.android.login.ui.ActivityLoginWidget
import com.privonor.android.mobile.BillingClient
import com.privonor.android.mobile.BillingClientStateListener
import com.privonor.android.mobile.BillingFlowParams
import com.privonor.android.mobile.BillingResult
import com.privonor.android.mobile.Config
import com.privonor.android.mobile.ConfigWithoutIntegration
import com.privonor.android.mobile.ConsumeParams
import com.privonor.android.mobile.IBillingClientCreateListener
import com.privonor.android.mobile.LoginPrivonorWidget
import com.privonor.android.mobile.LoginUuid
import com.privonor.android.mobile.OAuth2ClientId
import com.privonor.android.mobile.ProductDetails
import com.privonor.android.mobile.ProjectId
import com.privonor.android.mobile.Purchase
import com.privonor.android.mobile.PurchasesUpdatedListener
import com.privonor.android.mobile.QueryProductDetailsParams
import com.privonor.android.mobile.QueryPurchasesParams
import com.privonor.android.mobile.ValidateParams
import com.privonor.android.mobile.WebShop
import com.privonor.android.payments.ui.ActivityPayStation
import com.unity3d.player.UnityPlayer
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.partp.HostRedirect
import standin.partp.StoreStandInServer

/**
 * Part P's start as a game does it: build a billing client against the stand-in store, login,
 * events and pay-station services, then run each job and keep one line per result. Under
 * Robolectric nothing launches the screens the library starts, so [Screens] plays that part (and
 * the user's taps) the way the Android system would.
 */
object PartPStart {
    /**
     * The raw IDs are turned into typed values by the getters below; PLAYER is both the holder
     * seeded in [server] and the subject of the token issued in `run`.
     */
    const val PROJECT_ID = 77001
    const val LOGIN_UUID = "3f1c2a4e-8b7d-4c1a-9e2f-5d6b7a8c9d0e"
    const val OAUTH2_CLIENT_ID = 4242
    const val PLAYER = "player-1"

    /** The stand-in services the example's client talks to; started with the example. */
    val server: StoreStandInServer by lazy {
        // Created on first access, which in `run` is `HostRedirect.install(server)`, so the three
        // held packs exist before any client request. The same server also backs `loginWithWidget`
        // by default.
        StoreStandInServer.start(PROJECT_ID, listOf(
            StoreStandInServer.CatalogItem("crystals_100", "100 crystals", "consumable", "0.99", "USD"),
            StoreStandInServer.CatalogItem("no_ads", "No ads", "non_consumable", "2.99", "USD")
        )).apply {
            // The player bought three packs in an earlier session.
            addHolding(PLAYER, "crystals_100", 3)
        }
    }

    /**
     * These are getters, so each access parses the constant again rather than keeping a stored
     * value.
     */
    val projectId: ProjectId get() = ProjectId.parse(PROJECT_ID).getRightOrThrow()
    val loginUuid: LoginUuid get() = LoginUuid.parse(LOGIN_UUID).getRightOrThrow()
    val oauth2ClientId: OAuth2ClientId get() = OAuth2ClientId.parse(OAUTH2_CLIENT_ID).getRightOrThrow()

    /** The game's config: the given authentication kind, every other setting at its default. */
    fun config(authentication: Config.Integration.Privonor.Authentication): Config = Config(
        ConfigWithoutIntegration.Common.getDefault(),
        Config.Integration.forPrivonor(authentication),
        ConfigWithoutIntegration.Payments.getDefault(),
        ConfigWithoutIntegration.Analytics.getDefault()
    )

    fun run(activity: Activity): List<String> {
        // This is the first step, so its access to [server] is also what starts it.
        HostRedirect.install(server)
        UnityPlayer.currentActivity = activity
        val out = mutableListOf<String>()
        fun line(job: String, block: () -> Any?) {
            // A job's value is kept through `toString()`; a thrown error becomes "error", its
            // class's simple name and its message. For example, a failed wait gives "P P4
            // purchase: error IllegalStateException: no result within 20000 ms".
            out += "P $job: " + runCatching(block).fold({ it.toString() }, { "error ${it.javaClass.simpleName}: ${it.message}" })
        }
        // Filled by the purchases listener; P4 waits until it has at least one entry and reports
        // the last one.
        val updates = mutableListOf<String>()
        val listener = PurchasesUpdatedListener { result, purchases ->
            updates += "${describe(result)} ${purchases.orEmpty().map { it.products }}"
        }
        // The game's backend signs its players in and hands the client their token.
        val token = server.issueUserToken(PLAYER)
        val auth = Config.Integration.Privonor.Authentication.forJWT(
            projectId, com.privonor.android.mobile.JWT.parse(token).getRightOrThrow())

        // The client is captured through `also` because `line` swallows failures and keeps only
        // text.
        var client: BillingClient? = null
        line("P1 build client") { build(activity, config(auth), listener).also { client = it }.javaClass.simpleName }
        // If building failed, the output holds just the P1 error line and no later job runs.
        val billing = client ?: return out
        line("P2 connect") { describe(connect(billing)) }
        var crystals: ProductDetails? = null
        line("P3 products") {
            val (result, details) = queryProducts(billing, listOf("crystals_100", "no_ads", "unknown_sku"))
            crystals = details.firstOrNull { it.productId == "crystals_100" }
            describe(result) + " " + details.joinToString {
                "${it.productId} '${it.name}' ${it.oneTimePurchaseOfferDetails?.formattedPrice}"
            }
        }
        // If P3 found no "crystals_100", `crystals!!` throws and P4 is recorded as an error.
        line("P4 purchase") {
            val launched = billing.launchBillingFlow(activity, purchaseParams(crystals!!, 2))
            // The player looks at the pay station and leaves it without paying.
            Screens.payStationClosedByUser(activity)
            // Read after the pay station has closed, so the order reflects what the player left
            // behind.
            val order = server.latestOrder()
            awaitUntil { updates.isNotEmpty() }
            "launch ${describe(launched)}; order ${order.id} ${order.sku} x${order.quantity} ${order.status}; updated ${updates.last()}"
        }
        // P6 runs before P5 because consume and validate take the first purchase it found. If P6
        // failed or found nothing, `first()` throws and those jobs become error lines.
        var purchases: List<Purchase> = emptyList()
        line("P6 purchases") {
            val (result, list) = queryPurchases(billing)
            purchases = list
            describe(result) + " " + list.map { "${it.products} x${it.quantity} origin=${it.origin}" }
        }
        line("P5 consume") {
            val purchase = purchases.first()
            describe(consume(billing, purchase.purchaseToken)) + "; the player now holds " +
                server.inventoryQuantity(PLAYER, purchase.products.first())
        }
        line("P7 validate") {
            describe(validate(billing, purchases.first().purchaseToken))
        }
        line("P8 token") {
            val (result, authToken) = authToken(billing)
            // A null token passes null to `userOf`.
            describe(result) + " user=" + server.userOf(authToken?.value?.toString())
        }
        line("P9 web shop") { webShop(activity, "crystals_100") }
        line("P10 login widget") {
            val info = loginWithWidget(activity, "player-2")
            info.fold({ "error ${it.message}" }, { "signed in as " + server.userOf(it.token.value.toString()) })
        }
        line("P11 checkout sheet") {
            // The URL names the server's latest order. The returned list fills only once the sheet
            // reports closing, which is why the wait follows the Back press.
            val closed = showCheckout(activity, "https://checkout.example.test/pay?order=" + server.latestOrder().id)
            Screens.checkoutClosedByUser()
            awaitUntil { closed.isNotEmpty() }
            closed.first()
        }
        line("P12 trusted time") { trustedTime() }
        // A second client is built and its connection ended inside the job; the main client's
        // connection is ended only afterwards.
        line("P1 automatic integration") { autoIntegration(activity, auth) }
        billing.endConnection()
        return out
    }

    // --- the jobs, as a game calls them ----------------------------------------------------------

    fun build(activity: Activity, config: Config, listener: PurchasesUpdatedListener): BillingClient {
        // Stays null until one of the two callbacks runs. A failure carries the described
        // BillingResult, and `getOrThrow` rethrows it for `line` to record.
        var result: Result<BillingClient>? = null
        BillingClient.newBuilder(activity).setConfig(config).setListener(listener).buildAsync(object : IBillingClientCreateListener {
            override fun onBillingClientCreated(billingClient: BillingClient) {
                result = Result.success(billingClient)
            }

            override fun onBillingClientCreateFailed(billingResult: BillingResult) {
                result = Result.failure(IllegalStateException(describe(billingResult)))
            }
        })
        awaitUntil { result != null }
        return result!!.getOrThrow()
    }

    fun connect(client: BillingClient): BillingResult {
        var result: BillingResult? = null
        client.startConnection(BillingClientStateListener { result = it })
        awaitUntil { result != null }
        return result!!
    }

    fun queryProducts(client: BillingClient, skus: List<String>): Pair<BillingResult, List<ProductDetails>> {
        var result: Pair<BillingResult, List<ProductDetails>>? = null
        // Every SKU is asked for as an in-app product, the unknown one included; P3 reports
        // whatever details come back.
        val params = QueryProductDetailsParams.newBuilder().setProductList(skus.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.INAPP).build()
        }).build()
        // A null list is treated as empty, so callers can search it freely.
        client.queryProductDetailsAsync(params) { r, list -> result = r to list.orEmpty() }
        awaitUntil { result != null }
        return result!!
    }

    /**
     * The flow has a single product entry; P4 asks for a quantity of 2.
     */
    fun purchaseParams(details: ProductDetails, quantity: Int): BillingFlowParams =
        BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setQuantity(quantity).build()
        )).build()

    fun queryPurchases(client: BillingClient): Pair<BillingResult, List<Purchase>> {
        var result: Pair<BillingResult, List<Purchase>>? = null
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { r, list ->
            result = r to list.orEmpty()
        }
        awaitUntil { result != null }
        return result!!
    }

    fun consume(client: BillingClient, purchaseToken: String): BillingResult {
        var result: BillingResult? = null
        // Only the result is kept; the callback's second argument is ignored, and the same holds
        // in `validate`.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()) { r, _ -> result = r }
        awaitUntil { result != null }
        return result!!
    }

    fun validate(client: BillingClient, purchaseToken: String): BillingResult {
        var result: BillingResult? = null
        client.validateAsync(ValidateParams.newBuilder().setPurchaseToken(purchaseToken).build()) { r, _ -> result = r }
        awaitUntil { result != null }
        return result!!
    }

    fun authToken(client: BillingClient): Pair<BillingResult, com.privonor.android.mobile.AuthToken?> {
        var result: Pair<BillingResult, com.privonor.android.mobile.AuthToken?>? = null
        client.getAuthenticationToken { r, token -> result = r to token }
        awaitUntil { result != null }
        return result!!
    }

    /** Opens the web shop for [sku]; returns where the browser was sent. */
    fun webShop(activity: Activity, sku: String): String {
        // Without a registered handler for https VIEW intents, opening the shop would find no
        // activity to start.
        Screens.installBrowser()
        var outcome: String? = null
        WebShop.launchBillingFlow(activity, "https://shop.example.test/", sku, PLAYER, "example://shop-return") { either ->
            outcome = either.fold({ "error ${it.message}" }, { "opened" })
        }
        awaitUntil { outcome != null }
        // `generateSequence` drains every started-activity intent until none remain and keeps the
        // last VIEW one. The queue ends up empty, and the result is "opened null" if no browser
        // intent was started.
        val browsed = generateSequence { Screens.takeStarted() }.lastOrNull { it.action == Intent.ACTION_VIEW }
        return "$outcome ${browsed?.data}"
    }

    /** Signs in through the login widget; the player types [player] in it. */
    fun loginWithWidget(activity: Activity, player: String, services: StoreStandInServer = server): com.privonor.android.mobile.Either<com.privonor.android.mobile.Error, com.privonor.android.mobile.LoginInfo> {
        var result: com.privonor.android.mobile.Either<com.privonor.android.mobile.Error, com.privonor.android.mobile.LoginInfo>? = null
        // The callback only stores the result; the widget is played by `Screens` right after, and
        // the wait covers any later delivery.
        LoginPrivonorWidget.start(activity, LoginPrivonorWidget.Args(loginUuid, oauth2ClientId)) { result = it }
        Screens.loginWidgetSignsIn(activity, player, services)
        awaitUntil { result != null }
        return result!!
    }

    fun showCheckout(activity: Activity, url: String): MutableList<String> {
        val closed = mutableListOf<String>()
        PrivonorCheckoutSheet.show(activity, url) { closed += it }
        // One idle lets the sheet appear before the caller presses Back.
        idle()
        return closed
    }

    fun trustedTime(): String {
        TrustedTimeHelper.init()
        // Waits until the helper stops returning NO_SIGNAL, then reads again and prints it next to
        // the device clock for comparison.
        awaitUntil { TrustedTimeHelper.computeUnixEpochMillis() != TrustedTimeHelper.NO_SIGNAL }
        val millis = TrustedTimeHelper.computeUnixEpochMillis()
        return "$millis (device clock ${System.currentTimeMillis()})"
    }

    /** The automatic integration, allowed the store's own integration only: the factory picks it. */
    fun autoIntegration(activity: Activity, auth: Config.Integration.Privonor.Authentication): String {
        val auto = Config.Integration.forAuto().withAllowedIntegration(Config.Integration.forPrivonor(auth))
        // The listener does nothing, since this client only builds and connects.
        val client = build(activity, config(auth).withIntegration(auto), PurchasesUpdatedListener { _, _ -> })
        val connected = describe(connect(client))
        client.endConnection()
        return "built, connect $connected"
    }

    /**
     * For example, code 0 with an empty debug message gives "code=0", and with "x" gives "code=0
     * (x)".
     */
    fun describe(result: BillingResult?): String =
        if (result == null) "no result" else "code=${result.responseCode}" + (result.debugMessage?.takeIf { it.isNotEmpty() }?.let { " ($it)" } ?: "")

    // --- the Android system's and the player's part under Robolectric ----------------------------

    fun idle() {
        // Runs every task already queued on the main looper, including ones posted by those tasks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the main thread run until [done] holds (results are posted to it). */
    fun awaitUntil(timeoutMillis: Long = 20_000, done: () -> Boolean) {
        // It polls every 5 ms, so the default 20 000 ms allows about 4 000 rounds. The final idle
        // and `check` catch a result that arrived at the deadline; otherwise an
        // IllegalStateException goes up to `line`.
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!done() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(5)
        }
        idle()
        check(done()) { "no result within $timeoutMillis ms" }
    }

    object Screens {
        /**
         * A getter, so the application's shadow is looked up again on every use.
         */
        private val app get() = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())

        /**
         * Pops the oldest started-activity intent, or returns null when there is none.
         */
        fun takeStarted(): Intent? = app.nextStartedActivity

        /** Starts the next screen of [type] the library asked for, as the system would. */
        fun <T : Activity> launch(type: Class<T>): ActivityController<T> {
            var intent: Intent? = null
            awaitUntil {
                // Screens started earlier (and already played) are passed over.
                while (intent == null) {
                    // Intents for other components are consumed and dropped here. When the queue
                    // runs dry the inner loop breaks and `awaitUntil` polls again.
                    val next = app.nextStartedActivity ?: break
                    if (next.component?.className == type.name) intent = next
                }
                intent != null
            }
            // `setup()` takes the screen through create, start and resume with the intent the
            // library sent.
            return Robolectric.buildActivity(type, intent).setup()
        }

        /** Ends a screen that finished, as the system would. */
        fun <T : Activity> close(controller: ActivityController<T>) {
            // Only a screen that finished itself is torn down; one still open is left as it is,
            // and `idle` runs either way.
            if (controller.get().isFinishing && !controller.get().isDestroyed) {
                controller.pause().stop().destroy()
            }
            idle()
        }

        /** A browser installed on the device, so links can be opened. */
        fun installBrowser() {
            val browser = android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply {
                    packageName = "org.example.browser"
                    name = "org.example.browser.BrowserActivity"
                    applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "org.example.browser" }
                }
            }
            // The browser is registered as an activity with a filter for https VIEW intents in the
            // default and browsable categories, so link resolution finds it.
            val component = android.content.ComponentName(browser.activityInfo.packageName, browser.activityInfo.name)
            val pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager)
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("https")
            })
        }

        /** The proxy screen opens, starts the pay station; the player leaves it with Back. */
        fun payStationClosedByUser(activity: Activity) {
            val proxy = launch(com.privonor.android.mobile.ProxyActivity::class.java)
            // The proxy's pending start-for-result request supplies the pay station's intent and
            // is the key `returnResult` answers.
            val request = shadowOf(proxy.get()).nextStartedActivityForResult
            val payStation = Robolectric.buildActivity(ActivityPayStation::class.java, request.intent).setup()
            @Suppress("DEPRECATION")
            payStation.get().onBackPressed()
            returnResult(proxy, payStation, request.intent)
        }

        /** The pay station is redirected back to the app with [redirect] (the browser's part). */
        fun payStationRedirected(redirect: Uri): Activity {
            // The same proxy-to-pay-station path as above, but the pay station receives the
            // redirect instead of Back.
            val proxy = launch(com.privonor.android.mobile.ProxyActivity::class.java)
            val request = shadowOf(proxy.get()).nextStartedActivityForResult
            val controller = Robolectric.buildActivity(ActivityPayStation::class.java, request.intent).setup()
            // The redirect arrives at the app's redirect screen, which hands it to the pay station.
            Robolectric.buildActivity(com.privonor.android.mobile.PaymentRedirectActivity::class.java,
                Intent(Intent.ACTION_VIEW, redirect)).setup()
            // The redirect screen's forwarded intent becomes the pay station's new intent. If it
            // started nothing, the pay station gets no new intent.
            val forwarded = app.nextStartedActivity
            if (forwarded != null) {
                controller.newIntent(forwarded)
            }
            // Taken before `returnResult` closes the controller, so the caller still gets this
            // instance.
            val payStation = controller.get()
            returnResult(proxy, controller, request.intent)
            return payStation
        }

        /** Hands the result of the finished screen back to the proxy screen that started it. */
        fun <P : Activity, F : Activity> returnResult(proxy: ActivityController<P>, finished: ActivityController<F>, request: Intent) {
            // The order matters: the finished screen is closed first, then its result code and
            // data are delivered to the proxy against the original request, and then the proxy is
            // closed if that made it finish.
            val shadow = shadowOf(finished.get())
            close(finished)
            shadowOf(proxy.get()).receiveResult(request, shadow.resultCode, shadow.resultIntent)
            close(proxy)
        }

        /** The widget page opens in the proxy; the player signs in as [player]. */
        fun loginWidgetSignsIn(activity: Activity, player: String, services: StoreStandInServer) {
            val proxy = launch(com.privonor.android.mobile.ProxyActivity::class.java)
            val request = shadowOf(proxy.get()).nextStartedActivityForResult
            val widget = Robolectric.buildActivity(ActivityLoginWidget::class.java, request.intent).setup()
            // The widget's page URL comes from the request's extra; `!!` throws if it is missing.
            val page = request.intent.getStringExtra(ActivityLoginWidget.EXTRA_URL)!!
            // The browser's part: the widget page sends the signed-in player back with a code.
            val response = HostRedirect.clientFor(services).newCall(Request.Builder()
                .url(page + "&user=" + Uri.encode(player)).build()).execute()
            // `use` closes the response once the Location header has been read.
            val location = response.use { it.header("Location") }
            widget.get().handleNavigation(Uri.parse(location))
            returnResult(proxy, widget, request.intent)
        }

        /** The player closes the checkout sheet with Back. */
        fun checkoutClosedByUser() {
            // Idling first lets the sheet's dialog appear. If no dialog was shown, nothing is
            // pressed, and the last idle runs whatever the Back press posted.
            idle()
            org.robolectric.shadows.ShadowDialog.getLatestDialog()?.onBackPressed()
            idle()
        }
    }
}
