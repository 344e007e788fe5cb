/*
 * One-argument callable bound to a PurchaseMapperHolder that turns a PaymentDto into a SavedCard
 * payment. It wraps the raw ids and URL in their model types, maps the purchase type through the
 * holder's mapper, and rejects a blank URL by logging and throwing a payment exception.
 */
package ru.rustore.sdk.pay.internal

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url

class SavedCardMapperFunction(
    boundReceiver: Any?,
) : FunctionReferenceImpl(
    1,
    boundReceiver,
    PurchaseMapperHolder::class.java,
    "mapToPaymentWithSavedCard",
    "mapToPaymentWithSavedCard(Lru/rustore/sdk/pay/internal/payment/data/PaymentDto;)Lru/rustore/sdk/pay/internal/payment/domain/Payment\$SavedCard;",
    0
), (Any?) -> Any? {

    override fun invoke(p0: Any?): Any? {
        // An argument that is not a PaymentDto fails this cast.
        val dto = p0 as PaymentDto
        val mapper = receiver as PurchaseMapperHolder
        val purchaseId = dto.purchaseId.run(::PurchaseId)
        val invoiceId = dto.invoiceId.run(::InvoiceId)
        val paymentUrl = dto.paymentUrl
        // a present but blank URL is rejected
        if (paymentUrl != null && paymentUrl.isBlank()) {
            val e = RuStorePaymentException.RuStorePaymentCommonException(
                "The payment URL for saved card is invalid",
            )
            // The error is logged under the holder's logger tag before it is thrown, so it is
            // recorded whatever the caller does with it.
            ErrorLogger.logError(mapper.logger.tag, e)
            throw e
        }
        // A null URL passes the check and gives url = null; for example, "  " throws, null maps to
        // null, and any non-blank string is wrapped in Url.
        return SavedCard(
            url = dto.paymentUrl?.run(::Url),
            purchaseId = purchaseId,
            invoiceId = invoiceId,
            purchaseType = mapper.purchaseTypeMapper.map(
                dto.purchaseType,
            ),
        )
    }
}
