package com.yandex.pay.inapps.core.finances

import app.amount.parseAmountOrNull
import android.os.Parcel
import android.os.Parcelable
import com.yandex.pay.inapps.core.finances.exceptions.AmountException
import app.currency.CurrencyFormatter
import kotlinx.parcelize.Parceler
import kotlinx.serialization.Serializable
import finance.serialization.FinancialAmountSerializer
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

@Serializable(FinancialAmountSerializer::class)
class FinancialAmount() : Parcelable, java.io.Serializable {
    companion object : Parceler<FinancialAmount> {
        @JvmField
        val CREATOR: Parcelable.Creator<FinancialAmount> = Creator()

        val zero = FinancialAmount(BigDecimal.ZERO)

        /**
         * A null string, or one that parseAmountOrNull maps to null, becomes zero instead of failing.
         */
        override fun create(parcel: Parcel): FinancialAmount {
            return parcel.readString()?.parseAmountOrNull() ?: FinancialAmount(BigDecimal.ZERO)
        }

        override fun FinancialAmount.write(parcel: Parcel, flags: Int) {
            // BigDecimal.toString may use exponent form, e.g. 1E+3, so the reading side must parse
            // that too.
            parcel.writeString(value.toString())
        }
    }

    /**
     * Never negative once a public constructor returns; the no-arg constructor leaves it zero.
     */
    private var value = BigDecimal.ZERO

    /**
     * Malformed text, e.g. "1,5", throws NumberFormatException; a negative value throws
     * NegativeAmount.
     */
    constructor(amount: String) : this() {
        this.value = BigDecimal(amount)
        checkNotNegative()
    }

    constructor(amount: BigDecimal) : this() {
        value = amount
        checkNotNegative()
    }

    private fun checkNotNegative() {
        if (value < BigDecimal.ZERO) {
            throw AmountException.NegativeAmount()
        }
    }

    override fun equals(other: Any?): Boolean {
        // compareTo ignores scale, so 1.0 and 1.00 are equal.
        return other != null && other is FinancialAmount && value.compareTo(other.value) == 0
    }

    override fun hashCode(): Int {
        // equals сравнивает без учёта масштаба, поэтому хеш берётся от значения без хвостовых нулей
        return if (value.signum() == 0) 0 else value.stripTrailingZeros().hashCode()
    }

    /**
     * Вычитает [second] из текущей суммы.
     * @return новая сумма, либо null,
     * если [second] превышает текущую сумму
     */
    fun subtract(second: FinancialAmount): FinancialAmount? {
        // For 5 - 7 the constructor rejects -2 and the result is null; 5 - 5 gives zero.
        return try {
            FinancialAmount(value.subtract(second.value))
        } catch (e: AmountException.NegativeAmount) {
            null
        }
    }

    /**
     * Форматирует сумму в нужной языковой среде
     * @param localeTag - тег локали, например ru-RU.
     * @param currencyCode - код валюты, например RUB.
     * @param isNeedToRemoveFraction - true - чтобы из отформатированной строки убрать минорные единицы валюты, иначе false.
     */
    fun formatForLanguageTag(localeTag: String, currencyCode: String, isNeedToRemoveFraction: Boolean = false): String {
        // Currency.getInstance throws IllegalArgumentException for an unknown currency code.
        return CurrencyFormatter.format(
            Currency.getInstance(currencyCode),
            Locale.forLanguageTag(localeTag),
            value,
            isNeedToRemoveFraction
        )
    }

    /**
     * Форматирует сумму в нужной языковой среде
     * @param locale - языковая среда.
     * @param currencyCode - код валюты, например RUB.
     * @param isNeedToRemoveFraction - true - чтобы из отформатированной строки убрать минорные единицы валюты, иначе false.
     */
    fun formatForLocale(locale: Locale, currencyCode: String, isNeedToRemoveFraction: Boolean = false): String {
        return CurrencyFormatter.format(
            Currency.getInstance(currencyCode),
            locale,
            value,
            isNeedToRemoveFraction
        )
    }

    /**
     * Форматирует сумму в нужной языковой среде
     * @param locale - языковая среда.
     * @param currency - валюта, в которой форматируется сумма.
     * @param isNeedToRemoveFraction - true - чтобы из отформатированной строки убрать минорные единицы валюты, иначе false.
     */
    fun formatForCurrency(locale: Locale, currency: Currency, isNeedToRemoveFraction: Boolean = false): String {
        return CurrencyFormatter.format(
            currency,
            locale,
            value,
            isNeedToRemoveFraction
        )
    }

    override fun toString(): String {
        return value.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Delegates to the companion's write so both parcel paths share one format.
        with(Companion) { this@FinancialAmount.write(out, flags) }
    }

    /**
     * BigDecimal is immutable, so callers cannot change the amount through this reference.
     */
    fun getValue(): BigDecimal {
        return value
    }

    class Creator : Parcelable.Creator<FinancialAmount> {
        override fun createFromParcel(parcel: Parcel): FinancialAmount = FinancialAmount.create(parcel)
        override fun newArray(size: Int): Array<FinancialAmount?> = arrayOfNulls(size)
    }
}
