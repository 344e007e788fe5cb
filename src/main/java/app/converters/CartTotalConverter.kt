/*
 * Returns the FinancialAmount held in a CartTotalDto's amount; CartConverter calls it only after
 * requiring the total to be non-null.
 */
package app.converters

import com.yandex.pay.inapps.core.finances.FinancialAmount
import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter
import network.models.CartTotalDto

internal class CartTotalConverter : Converter<CartTotalDto, FinancialAmount> {

    fun convert(from: CartTotalDto): FinancialAmount {
        return from.amount
    }
}
