/*
 * Logs the "paySheetCouponSheet.select" analytics event when invoked. The event carries the common
 * auth parameters, the coupon id and the payment parameters fixed at construction. The Discount
 * argument itself is not read.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class CouponSelectionAnalytics(
    private val dependencies: DiscountSelectionEffects,
    private val couponId: String,
    private val productType: ProductType2,
    private val invoiceId: InvoiceId
) : (Discount) -> Unit {

    override fun invoke(discount: Discount) {
        val analytics = dependencies.analytics
        val attrs = buildMap<String, Any> {
            putAll(analytics.auth.commonParams())
            put("id_coupon", couponId)
            putPaymentParams(this, "rustore_payment", productType.value, invoiceId, "invoiceId")
        }

        analytics.client.logEvent(
            "paySheetCouponSheet.select",
            attrs
        )
    }
}
