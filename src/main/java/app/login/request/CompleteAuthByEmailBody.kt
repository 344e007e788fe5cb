/*
 * Request body sending a code, email and operationId, the last serialized as operation_id.
 */
package app.login.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CompleteAuthByEmailBody(
    val code: String,
    @SerialName("operation_id") val operationId: String,
    val email: String
)
