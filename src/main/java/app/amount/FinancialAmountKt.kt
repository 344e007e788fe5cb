/*
 * Turns strings into FinancialAmount values; the OrNull variant returns null whenever construction
 * throws.
 */
package app.amount

import com.yandex.pay.inapps.core.finances.FinancialAmount

fun String.parseAmount(): FinancialAmount = FinancialAmount(this)

fun String.parseAmountOrNull(): FinancialAmount? =
	runCatching { FinancialAmount(this) }.getOrNull()
