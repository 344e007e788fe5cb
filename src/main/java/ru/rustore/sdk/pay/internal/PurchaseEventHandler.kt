/*
 * For the given payment options, emits a Created payment state with the purchase and invoice ids,
 * then returns a Single that fetches the purchase and maps it with those same options.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

internal class PurchaseEventHandler(
    val dependencies: PurchaseDependencies,
) : (PaymentOptions) -> Single<*> {
    override fun invoke(productPurchase: PaymentOptions): Single<*> {
        val purchaseId: PurchaseId = productPurchase.purchaseId
        val invoiceId: InvoiceId = productPurchase.invoiceId

        val created = PaymentState.Created(purchaseId, invoiceId)
        // The Created event is emitted as soon as invoke runs, before anything subscribes to the
        // returned Single, so it is sent even if the fetch later fails.
        dependencies.purchaseEventSource.eventDispatcher.events.emit(created)

        return dependencies.purchaseRepository.fetchPurchase(productPurchase.purchaseId)
            .map(PaymentExtrasMapper(productPurchase))
    }
}
