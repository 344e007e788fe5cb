package network.models.api

import kotlinx.serialization.Serializable

/**
 * Currency code as the server sends it (ISO 4217).
 */
@Serializable
enum class CurrencyCodeDto {
    RUB,
    BYN,
    USD,
    EUR,
    KZT,
    UAH,
    AMD,
    GEL,
    AZN,
    KGS,
    GBP,
    SEK,
    PLN,
    INR,
    CZK,
    CAD,
    BRL,
    AUD,
    UZS,
}
