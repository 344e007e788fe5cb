package example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.install.identifier.InstallIdentifierClientProvider
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.subscribe
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/**
 * Part R's start as a host app does it: initialise the payments client against the stand-in
 * payment services, then ask it for each job's result. Returns one line per job.
 */
object PartRStart {
    const val APPLICATION_ID = "example-app-1"

    /** What the stand-in pay service knows of the example app: its products. */
    val catalog = PayCatalog(
        APPLICATION_ID,
        listOf(CatalogProduct("coins_100", "CONSUMABLE", "100 coins", 9900), CatalogProduct("premium", "NON_CONSUMABLE", "Premium", 29900)),
    )

    /** The stand-in payment services the example's client talks to; started with the example. */
    val server: PayServer by lazy { PayServer(catalog) }

    fun run(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun line(job: String, block: () -> Any?) {
            out += "R $job: " + runCatching(block).fold({ it.toString() }, { "error ${it.javaClass.simpleName}: ${it.message}" })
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
        return out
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
