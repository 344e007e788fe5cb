/*
 * Converts a PurchaseDto into an ApplicationPurchase, wrapping raw strings and the price in model
 * value types; status and purchase type go through mappers held by the PaymentRepository.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AmountLabel
import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.Price
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Url

internal class PurchaseDtoMapper(
    private val dtoMappers: PaymentRepository,
) : (PurchaseDto) -> ApplicationPurchase {

    override fun invoke(dto: PurchaseDto) = dto.let {
        // Unnamed arguments here depend on position, so the id, status and type must stay in
        // ApplicationPurchase's parameter order around the named invoiceId.
        ApplicationPurchase(
            PurchaseId(it.purchaseId),
            invoiceId = InvoiceId(it.invoiceId),
            dtoMappers.applicationPurchaseMapper.purchaseStatusMapper.map(it.status),
            dtoMappers.applicationPurchaseMapper.purchaseTypeMapper.map(it.purchaseType),
            PurchaseInfo(
                url = Url(it.applicationInfo.url),
                description = Description(it.applicationInfo.description),
                amountLabel = AmountLabel(it.amountLabel),
                price = Price(it.price),
                purchaseAmount = Price(it.price),
            ),
        )
    }
}
