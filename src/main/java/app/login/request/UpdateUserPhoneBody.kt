/*
 * Request body holding a single phone number, serialized under the field name phone_number.
 */
package app.login.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.privonor.lib_login.entity.request.UpdateUserPhoneBody")
data class UpdateUserPhoneBody(
    @SerialName("phone_number") val phoneNumber: String
)
