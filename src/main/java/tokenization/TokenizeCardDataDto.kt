/*
 * Card details serialized under the keys pan, expiration_year, expiration_month and cvn; every
 * field, including the expiration month and year, is a string.
 */
package tokenization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TokenizeCardDataDto(
    @SerialName("pan")
    val cardPan: String,
    @SerialName("expiration_year")
    val cardExpirationYear: String,
    @SerialName("expiration_month")
    val cardExpirationMonth: String,
    @SerialName("cvn")
    val cardCvn: String
)
