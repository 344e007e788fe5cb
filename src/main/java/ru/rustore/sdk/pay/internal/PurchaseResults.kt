package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.SingleEmitter
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/** How a pay sheet ended: paid, cancelled by the user, or failed. */
internal sealed interface PurchaseResult : Serializable {
    sealed interface Outcome : PurchaseResult {
        data class Success(val dto: PurchaseResultDto) : Outcome

        data class Cancelled(val purchaseId: PurchaseId?, val invoiceId: InvoiceId?, val orderId: OrderId?) : Outcome

        data class Failed(
            val orderId: OrderId?,
            val purchaseId: PurchaseId?,
            val productId: ProductId?,
            val invoiceId: InvoiceId?,
            val quantity: Quantity?,
            val purchaseType: PurchaseType?,
            val isSandbox: Boolean?,
            val productType: ProductType?,
            val cause: Throwable,
        ) : Outcome
    }
}

internal data class PurchaseResultDto(val purchase: ProductPurchaseResult) : Serializable

/**
 * Hands each purchase's pay-sheet outcome to whoever waits for it (the client's purchase call).
 */
internal class PurchaseResultPresenter(val logger: Logger) {
    private val waiting = ConcurrentHashMap<PurchaseId, SingleEmitter<PurchaseResult>>()

    /** Waits for the outcome of [purchaseId]; [onWaiting] runs once the wait is registered. */
    fun awaitResult(purchaseId: PurchaseId, onWaiting: () -> Unit): Single<PurchaseResult> = Single.create { emitter ->
        waiting[purchaseId] = emitter
        emitter.setOnDispose { waiting.remove(purchaseId, emitter) }
        onWaiting()
    }

    /** Called by the pay sheet when it ends; false when nobody waits for that purchase. */
    fun publish(purchaseId: PurchaseId, result: PurchaseResult): Boolean {
        val emitter = waiting.remove(purchaseId) ?: return false
        emitter.success(result)
        return true
    }
}

/**
 * Opens the pay sheet for a purchase just made; the screens provide it. Until they do, a purchase
 * call fails with the cause given here.
 */
internal fun interface PaySheetOpener {
    fun open(purchase: ProductPurchase)
}
