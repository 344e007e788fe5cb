/*
 * Serializable flags that mark which shipping fields are required.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every flag defaults to null, so a missing key decodes as null rather than false.
 */
@Serializable
data class RequiredShippingFieldsDto(
    @SerialName("email") val email: Boolean? = null,
    @SerialName("name") val name: Boolean? = null,
    @SerialName("phone") val phone: Boolean? = null,
)
