/*
 * Immutable purchase record that combines purchase and invoice ids, status, type and purchase info
 * into one value.
 */
package ru.rustore.sdk.pay.internal

import java.io.Serializable

import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType

/**
 * Implements Serializable, so every property type must be serializable too for instances to be
 * written out.
 */
data class ApplicationPurchase(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val status: ApplicationPurchaseStatus,
    val purchaseType: PurchaseType,
    val applicationInfo: PurchaseInfo
) : Serializable
