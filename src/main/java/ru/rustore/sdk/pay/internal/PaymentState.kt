/*
 * Stages of a payment, each carrying the purchase and invoice ids.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId

internal sealed interface PaymentState {
    data class Created(val purchaseId: PurchaseId, val invoiceId: InvoiceId) : PaymentState

    data class PaymentStarted(val purchaseId: PurchaseId, val invoiceId: InvoiceId) : PaymentState

    /**
     * Only Failed and Cancelled accept missing ids; Cancelled can be created with just a purchase
     * id.
     */
    data class Failed(val purchaseId: PurchaseId?, val invoiceId: InvoiceId?) : PaymentState

    data class Completed(val purchaseId: PurchaseId, val invoiceId: InvoiceId) : PaymentState

    data class Cancelled(val purchaseId: PurchaseId?, val invoiceId: InvoiceId? = null) : PaymentState
}
