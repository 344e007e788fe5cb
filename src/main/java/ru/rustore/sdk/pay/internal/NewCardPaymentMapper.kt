/*
 * Converts a payment DTO into a new-card payment, wrapping both ids and mapping the type through
 * the shared payment mapper.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url

internal class NewCardPaymentMapper(
    private val mapper: PaymentMapper
) : (PaymentDto) -> NewCardPayment {

    @Suppress("Detekt.ThrowsCount")
    override fun invoke(it: PaymentDto): NewCardPayment =
        NewCardPayment(
            purchaseId = PurchaseId(it.purchaseId),
            invoiceId = InvoiceId(it.invoiceId),
            url = it.url?.takeIf(String::isNotBlank)?.let(::Url) ?: run {
                val exception =
                    RuStorePaymentException.RuStorePaymentCommonException("The payment URL for new card is invalid")
                mapper.logger.logError(exception)
                throw exception
            },
            purchaseType = mapper.purchaseTypeMapper(it.type)
        )
}
