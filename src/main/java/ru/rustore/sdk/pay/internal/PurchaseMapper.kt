/*
 * Converts a PurchaseDto into an ApplicationPurchase by wrapping each raw field in its typed model
 * value. Status and purchase-type conversion are delegated to mappers reached through the injected
 * PurchaseRepository. As a function type, an instance can be passed wherever a (PurchaseDto) ->
 * ApplicationPurchase is expected.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AmountLabel
import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.Price
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Url

internal class PurchaseMapper(private val dependencies: PurchaseRepository) :
    (PurchaseDto) -> ApplicationPurchase {

    override fun invoke(dto: PurchaseDto): ApplicationPurchase {
        // run makes applicationPurchaseMapper the receiver, so the unqualified mapper calls below
        // can reach its members without repeating the dependency chain.
        return dependencies.applicationPurchaseMapper.run {
            ApplicationPurchase(
                purchaseId = PurchaseId(dto.purchaseId),
                invoiceId = InvoiceId(dto.invoiceId),
                status = applicationStatusMapper(dto.status),
                purchaseType = purchaseTypeMapper(dto.purchaseType),
                purchaseDetails = PurchaseDetails(
                    imageUrl = Url(dto.product.imageUrl),
                    description = Description(dto.product.description),
                    amountLabel = AmountLabel(dto.amountLabel),
                    amount = Price(dto.amount),
                    price = Price(dto.amount)
                )
            )
        }
    }
}
