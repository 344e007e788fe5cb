/*
 * Response holding an id and the tokenize result, which is read from the JSON key result.
 */
package tokenization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TokenizationResponseDto(
    val id: String,
    @SerialName("result")
    val tokenizeResult: TokenizeResult
)
