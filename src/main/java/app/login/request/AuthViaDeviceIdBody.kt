/*
 * Request body for logging in by device; both values are required, with deviceId sent as
 * device_id.
 */
package app.login.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.privonor.lib_login.entity.request.AuthViaDeviceIdBody")
data class AuthViaDeviceIdBody(
    val device: String,
    @SerialName("device_id") val deviceId: String
)
