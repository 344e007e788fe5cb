/*
 * Builds a checkout Receipt from a ReceiptDto, copying tax, title, payment types, measure, product
 * code and excise, and passing supplier, agent and mark quantity to injected converters. A null
 * DTO gives a null Receipt, which lets CartItemsConverter keep items that have no receipt.
 */
package app.converters

import checkout.Receipt
import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter
import network.models.ReceiptDto

internal class ReceiptConverter(
    private val supplierConverter: ContactInfoConverter,
    private val agentConverter: TransferConverter,
    private val markQuantityConverter: AmountConverter,
) : Converter<ReceiptDto, Receipt> {

    fun convert(from: ReceiptDto?): Receipt? {
        return from?.let {
            Receipt(
                tax = from.tax,
                supplier = supplierConverter.convert(from.supplier),
                title = from.title,
                paymentMethodType = from.paymentMethodType,
                paymentSubjectType = from.paymentSubjectType,
                agent = agentConverter.convert(from.agent),
                measure = from.measure,
                productCode = from.productCode,
                excise = from.excise,
                markQuantity = markQuantityConverter.convert(from.markQuantity),
            )
        }
    }
}
