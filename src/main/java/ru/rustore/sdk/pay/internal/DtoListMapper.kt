/*
 * Converts product DTOs one by one with the holder's mapper, keeping their order and count. An
 * empty input list gives an empty result.
 */
package ru.rustore.sdk.pay.internal

internal class DtoListMapper(private val holder: DataSourceMapper) : (List<InvoicePurchaseAvailableProductDto>) -> List<InvoicePurchaseAvailableProduct> {

    override fun invoke(listDto: List<InvoicePurchaseAvailableProductDto>): List<InvoicePurchaseAvailableProduct> {
        val mapper = holder.mapper

        return listDto.map(mapper::map)
    }
}
