package example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import ru.rustore.sdk.install.identifier.InstallIdentifierClientProvider
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.PaySheetActivity
import ru.rustore.sdk.pay.internal.PaySheetFragment
import ru.rustore.sdk.pay.internal.ProductPurchaseWithSbpFragment
import ru.rustore.sdk.pay.internal.PurchaseResultFragment
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.user.profile.UserProfile
import ru.rustore.sdk.user.profile.UserProfileProvider
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer
import stubs.partr.SbpBinding
import stubs.partr.SessionServiceStandIn

/**
 * Part R's start as a host app does it: initialise the payments client against the stand-in
 * payment services, then ask it for each job's result. Returns one line per job.
 */
object PartRStart {
    const val APPLICATION_ID = "example-app-1"

    /** What the stand-in pay service knows of the example app: its products. */
    val catalog = PayCatalog(
        APPLICATION_ID,
        listOf(
            CatalogProduct("coins_100", "CONSUMABLE", "100 coins", 9900),
            CatalogProduct("premium", "NON_CONSUMABLE", "Premium", 29900),
            CatalogProduct("monthly", "SUBSCRIPTION", "Monthly", 19900, period = "P1M"),
            CatalogProduct("yearly", "SUBSCRIPTION", "Yearly", 199000, period = "P1Y"),
        ),
        applicationPrice = 14900,
    )

    /** The stand-in payment services the example's client talks to; started with the example. */
    val server: PayServer by lazy { PayServer(catalog) }

    fun run(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun line(job: String, block: () -> Any?) {
            out += "R $job: " + runCatching(block).fold({ it.toString() }, { "error ${it.javaClass.simpleName}: ${it.message}" + (it.cause?.let { c -> " (${c.message})" } ?: "") })
        }
        line("init") {
            RuStorePayClient.init(activity, ConsoleApplicationId(APPLICATION_ID), mapOf("host" to server.host))
            "client ready"
        }
        val client = RuStorePayClient.instance
        line("availability") { await(client.purchaseInteractor.getPurchaseAvailability()) }
        line("authorization") { await(client.userInteractor.getUserAuthorizationStatus()) }
        line("products") {
            await(client.productInteractor.getProducts(listOf(ProductId("coins_100"), ProductId("premium"))))
                .joinToString { "${it.productId.value} ${it.type} ${it.amountLabel.value}" }
        }
        line("buy product") { buyProduct(activity, client) }
        line("buy the app") { buyApplication(activity, client) }
        line("change subscription") { changeSubscription(activity, client) }
        val purchaseId = server.createPurchase("premium", "TWO_STEP", orderId = "order-1")
        line("purchases") {
            await(client.purchaseInteractor.getPurchases()).joinToString { "${it.purchaseId.value} ${it.status}" }
        }
        line("purchase available") { await(client.purchaseInteractor.isPurchaseAvailable(PurchaseId(purchaseId))) }
        line("confirm") { await(client.purchaseInteractor.confirmTwoStepPurchase(PurchaseId(purchaseId))).value }
        line("cancel") { await(client.purchaseInteractor.cancelTwoStepPurchase(PurchaseId(purchaseId))).value }
        line("return link") {
            client.intentInteractor.proceedIntent(Intent(Intent.ACTION_VIEW, Uri.parse("example://rustore/sdkPay/back")))
        }
        line("install identifier") {
            val first = InstallIdentifierClientProvider().provide(activity).installationId?.value
            val again = InstallIdentifierClientProvider().provide(activity).installationId?.value
            "$first (same on the next call: ${first == again})"
        }
        // Last: it sets the client up again, against a pay service where the user has a bank binding.
        line("buy with bank binding") {
            PayServer(catalog.copy(sbpBindings = listOf(SbpBinding("binding-1", "Example bank")))).use { bindingServer ->
                Screens.signIn(bindingServer, "Anna")
                buyWithBinding(activity, bindingServer)
            }
        }
        return out
    }

    /** R5: two of "coins_100" through the pay sheet. [onPage] runs while the payment page is open. */
    fun buyProduct(activity: Activity, client: RuStorePayClient, onPage: (PurchaseId) -> Unit = {}): String {
        val bought = Screens.buyOnSheet(activity, client.purchaseInteractor.purchase(
            ProductPurchaseParams(ProductId("coins_100"), Quantity(2), OrderId("order-2")), PurchaseType.ONE_STEP), onPage)
        return "${bought.productId?.value} x${bought.quantity?.value} ${bought.purchaseId.value}"
    }

    /** R6: the app itself through the pay sheet. */
    fun buyApplication(activity: Activity, client: RuStorePayClient, onPage: (PurchaseId) -> Unit = {}): String {
        val bought = Screens.buyOnSheet(activity, client.purchaseInteractor.purchaseApplication(), onPage)
        return "${bought.purchaseId.value} ${bought.status} ${bought.amountLabel.value}"
    }

    /** R7: buys "monthly", then changes it for "yearly", each through the pay sheet. */
    fun changeSubscription(activity: Activity, client: RuStorePayClient, onPage: (PurchaseId) -> Unit = {}): String {
        val monthly = runCatching {
            Screens.buyOnSheet(activity, client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("monthly"))), onPage)
        }.fold({ it.purchaseId }, { (it as RuStorePaymentException.ProductPurchaseException).purchaseId!! })
        val yearly = Screens.buyOnSheet(activity, client.purchaseInteractor.updateSubscription(
            monthly, ProductPurchaseParams(ProductId("yearly"))), onPage)
        return "${monthly.value} -> ${yearly.productId?.value} ${yearly.purchaseId.value}"
    }

    /**
     * R5 with a saved bank binding, the way the sheet then offers first: "premium" through a client
     * set up against [server], whose catalogue has the binding. Returns what the binding's screen
     * showed (title, subtitle, user) and how the purchase ended.
     */
    fun buyWithBinding(activity: Activity, server: PayServer): String {
        val client = RuStorePayClient.init(activity, ConsoleApplicationId(APPLICATION_ID), mapOf("host" to server.host))
        val bought = runCatching { Screens.buyOnSheet(activity, client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("premium")))) }
        return "screen ${Screens.bindingScreen}, then " +
            bought.fold({ "${it.productId?.value} ${it.purchaseId.value}" }, { "${it.javaClass.simpleName}: ${it.message} (${it.cause?.message})" })
    }

    /**
     * Under Robolectric nothing launches the screens the library starts: this plays the system's
     * part (opening the pay sheet, delivering the return link to the host) and the user's (paying
     * on the sheet with the way it offers first, going back from the payment page, closing the
     * outcome). [onPage] runs while the payment page is open, with the purchase being paid.
     */
    object Screens {
        private val app get() = shadowOf(RuntimeEnvironment.getApplication())

        /** What the binding's screen showed (title, subtitle, user) when the outcome replaced it, in the last [buyOnSheet]. */
        var bindingScreen: List<String>? = null
            private set

        private val bindingScreenWatch = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                if (f !is ProductPurchaseWithSbpFragment) return
                bindingScreen = listOf(R.id.product_title, R.id.product_subtitle, R.id.user_name)
                    .map { f.requireView().requireViewById<TextView>(it).text.toString() }
            }
        }

        /** The store app with [name] signed in: its session service (the stand-in, for [server]) and profile. */
        fun signIn(server: PayServer, name: String): SessionServiceStandIn {
            val service = SessionServiceStandIn(server)
            val component = ComponentName(RuntimeEnvironment.getApplication().packageName, "store.SessionService")
            app.setComponentNameAndServiceForBindService(component, service.binder)
            shadowOf(RuntimeEnvironment.getApplication().packageManager).addServiceIfNotPresent(component)
            shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .addIntentFilterForService(component, IntentFilter("ru.rustore.sdk.pay.action.CREATE_PAYMENT_SESSION"))
            UserProfileProvider.signIn(UserProfile(name, null))
            return service
        }

        fun <T> buyOnSheet(host: Activity, purchase: Single<T>, onPage: (PurchaseId) -> Unit = {}): T {
            var result: Result<T>? = null
            purchase.subscribe(onSuccess = { result = Result.success(it) }, onError = { result = Result.failure(it) })
            waitUntil { result != null || app.peekNextStartedActivity() != null }
            result?.let { return it.getOrThrow() }
            val controller = Robolectric.buildActivity(PaySheetActivity::class.java, app.nextStartedActivity).setup()
            bindingScreen = null
            controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(bindingScreenWatch, false)
            val sheet = controller.get().supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)!!.requireView()
            val methods = sheet.requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods)
            waitUntil { (methods.adapter?.itemCount ?: 0) > 0 || sheet.requireViewById<TextView>(R.id.sdk_pay_error).text.isNotEmpty() }
            sheet.requireViewById<View>(R.id.sdk_pay_pay_button).performClick()
            // A saved bank binding pays without a page, on its own screen until the outcome replaces it.
            waitUntil { shadowOf(controller.get()).peekNextStartedActivity() != null || bindingScreen != null }
            if (bindingScreen == null) {
                val page = Uri.parse(shadowOf(controller.get()).nextStartedActivity.dataString)
                onPage(PurchaseId(controller.get().intent.getStringExtra(PaySheetFragment.PURCHASE_ID)!!))
                // The page sends the user back through the return link, which the system hands to the host.
                val back = Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("returnUrl")))
                ReflectionHelpers.callInstanceMethod<Any>(host, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java, back))
            }
            var shown: Fragment? = null
            waitUntil {
                shown = controller.get().supportFragmentManager.findFragmentByTag(PurchaseResultFragment::class.java.simpleName)
                shown?.view != null
            }
            shown!!.requireView().requireViewById<View>(R.id.sdk_pay_result_close_button).performClick()
            waitUntil { result != null }
            controller.pause().stop().destroy()
            return result!!.getOrThrow()
        }

        private fun waitUntil(timeoutMillis: Long = 20_000, done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + timeoutMillis
            while (!done() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            check(done()) { "the pay sheet did not get on within $timeoutMillis ms" }
        }
    }

    /** Waits for [single], letting the main thread run meanwhile (results are posted to it). */
    fun <T> await(single: Single<T>, timeoutMillis: Long = 20_000): T {
        var result: Result<T>? = null
        single.subscribe(onSuccess = { result = Result.success(it) }, onError = { result = Result.failure(it) })
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return (result ?: error("no result within $timeoutMillis ms")).getOrThrow()
    }
}
