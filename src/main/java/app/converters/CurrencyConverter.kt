/*
 * Translates a currency code from the network model into the app's CurrencyCode by matching
 * constants of the same name, so InputCurrencyCode.KZT becomes CurrencyCode.KZT. The nineteen
 * cases form a plain one-to-one table with no fallback and no null result.
 */
package app.converters

import network.models.api.CurrencyCodeDto as InputCurrencyCode
import app.settings.CurrencyCode
import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter

internal class CurrencyConverter: Converter<InputCurrencyCode, CurrencyCode> {

    fun convert(from: InputCurrencyCode): CurrencyCode {
        // With no else branch this when must cover every InputCurrencyCode value, so adding a
        // constant to that type stops the code from building until a matching case is added here.
        return when (from) {
            InputCurrencyCode.RUB -> CurrencyCode.RUB
            InputCurrencyCode.BYN -> CurrencyCode.BYN
            InputCurrencyCode.USD -> CurrencyCode.USD
            InputCurrencyCode.EUR -> CurrencyCode.EUR
            InputCurrencyCode.KZT -> CurrencyCode.KZT
            InputCurrencyCode.UAH -> CurrencyCode.UAH
            InputCurrencyCode.AMD -> CurrencyCode.AMD
            InputCurrencyCode.GEL -> CurrencyCode.GEL
            InputCurrencyCode.AZN -> CurrencyCode.AZN
            InputCurrencyCode.KGS -> CurrencyCode.KGS
            InputCurrencyCode.GBP -> CurrencyCode.GBP
            InputCurrencyCode.SEK -> CurrencyCode.SEK
            InputCurrencyCode.PLN -> CurrencyCode.PLN
            InputCurrencyCode.INR -> CurrencyCode.INR
            InputCurrencyCode.CZK -> CurrencyCode.CZK
            InputCurrencyCode.CAD -> CurrencyCode.CAD
            InputCurrencyCode.BRL -> CurrencyCode.BRL
            InputCurrencyCode.AUD -> CurrencyCode.AUD
            InputCurrencyCode.UZS -> CurrencyCode.UZS
        }
    }
}
