package app.converters

import checkout.CartItem
import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter
import network.models.CartItemDto

internal class CartItemsConverter(
    private val cartItemQuantityConverter: CartItemQuantityConverter,
    private val measurementsConverter: ProfileConverter,
    private val receiptConverter: ReceiptConverter,
) : Converter<List<CartItemDto>, List<CartItem>> {

    /**
     * Keeps the input order and size, one CartItem per DTO, so an empty list gives an empty list.
     * Quantity, measurements and receipt use nested converters; a null receipt stays null.
     */
    fun convert(from: List<CartItemDto>): List<CartItem> {
        return from.map { item ->
            CartItem(
                productId = item.productId,
                quantity = cartItemQuantityConverter.convert(item.quantity),
                total = item.total,
                type = item.type,
                title = item.title,
                subtotal = item.subtotal,
                discountedUnitPrice = item.discountedUnitPrice,
                unitPrice = item.unitPrice,
                measurements = measurementsConverter.convert(item.measurements),
                receipt = receiptConverter.convert(item.receipt),
            )
        }
    }

}
