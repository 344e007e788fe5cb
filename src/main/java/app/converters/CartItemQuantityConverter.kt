/*
 * Copies count, available and label from a CardItemQuantityDto into a CartItemQuantity, one field
 * each, with no checks or changes.
 */
package app.converters

import checkout.CartItemQuantity
import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter
import network.models.CardItemQuantityDto

internal class CartItemQuantityConverter : Converter<CardItemQuantityDto, CartItemQuantity> {

    fun convert(from: CardItemQuantityDto): CartItemQuantity {
        return CartItemQuantity(
            count = from.count,
            available = from.available,
            label = from.label,
        )
    }
}
