/*
 * Turns an amount in hundredths into a ruble string with a comma separator. For example, 12345
 * gives "123,45 ₽" and 10000 gives "100 ₽".
 */
package ru.rustore.sdk.pay.internal

import java.math.BigDecimal

internal object PriceFormatter {

    fun formatPrice(price: Long) =
        BigDecimal(price).movePointLeft(2)
            .toString()
            .replace('.', ',')
            .replace(",00", "") + " ₽"
}
