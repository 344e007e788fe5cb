/*
 * Holds the product type, purchase id and invoice id used together as payment-methods analytics
 * parameters.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId

internal data class PaymentMethodsAnalyticsParams(
    val productType: AnalyticsProductType,
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
)
