/*
 * Serializable request that carries a method name, the card data under the JSON key data, and a
 * context block.
 */
package tokenization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TokenizationRequestDto(
    val method: String,
    @SerialName("data")
    val cardData: TokenizeCardDataDto,
    val context: TokenizeContextDto
)
