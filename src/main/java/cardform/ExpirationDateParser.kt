package cardform

import com.yandex.pay.inapps.base.presentation.views.cardbinding.contract.ExpiryDate
import javax.inject.Inject

/**
 * Reads "MM/YY" (or the bare "MMYY") into month and two-digit year.
 */
internal class ExpirationDateParser @Inject constructor() {

    fun parse(date: String): ExpiryDate {
        val digits = date.filter { it.isDigit() }
        if (digits.length != 4 || date.length > 5) return ExpiryDate.Incomplete
        return ExpiryDate.Valid(month = digits.substring(0, 2).toInt(), year = digits.substring(2).toInt())
    }
}
