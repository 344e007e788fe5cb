/*
 * Carries a payment URL together with the purchase, invoice and purchase type it belongs to.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url

internal data class PaymentUrlParams(
    val paymentUrl: Url,
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val purchaseType: PurchaseType
) {
    /**
     * Overrides the data-class default so the printed text uses a fixed prefix, followed by all
     * four fields.
     */
    override fun toString(): String =
        "MobilePhone(paymentUrl=$paymentUrl, purchaseId=$purchaseId, invoiceId=$invoiceId, purchaseType=$purchaseType)"
}
