/*
 * Request body sending a code, with operationId and phoneNumber serialized under the snake_case
 * keys operation_id and phone_number.
 */
package app.login.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CompleteAuthByPhoneBody(
    val code: String,
    @SerialName("operation_id") val operationId: String,
    @SerialName("phone_number") val phoneNumber: String
)
