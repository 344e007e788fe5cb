/*
 * Context block serialized under the keys uid, login_id, op and op_id, which map onto differently
 * named Kotlin properties.
 */
package tokenization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TokenizeContextDto(
    val uid: String,
    @SerialName("login_id")
    val loginId: String,
    @SerialName("op")
    val operation: String,
    @SerialName("op_id")
    val operationId: String
)
