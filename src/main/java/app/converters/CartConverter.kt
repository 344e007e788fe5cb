/*
 * Builds a checkout Cart from a CartDto by passing each nested part to its own injected converter
 * and copying the cart and external ids as they are.
 */
package app.converters

import checkout.Cart
import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter
import network.models.CartDto

internal class CartConverter(
    private val cartItemsConverter: CartItemsConverter,
    private val cartTotalConverter: CartTotalConverter,
    private val measurementsConverter: ProfileConverter,
    private val couponsConverter: AddressListConverter,
    private val discountsConverter: ItemListConverter,
) : Converter<CartDto, Cart> {

    fun convert(from: CartDto): Cart {
        // requireNotNull throws IllegalArgumentException when the DTO has no total, so a cart
        // without a total fails here instead of becoming a Cart.
        return Cart(
            items = cartItemsConverter.convert(from.items),
            total = cartTotalConverter.convert(requireNotNull(from.total)),
            cartId = from.cartId,
            externalId = from.externalId,
            coupons = couponsConverter.convert(from.coupons),
            discounts = discountsConverter.convert(from.discounts),
            measurements = measurementsConverter.convert(from.measurements)
        )
    }

}
