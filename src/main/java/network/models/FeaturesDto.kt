/*
 * Serializable model carrying an optional public_constructor string, and a missing key decodes to
 * null.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.FeaturesDto")
data class FeaturesDto(
    @SerialName("public_constructor") val publicConstructor: String? = null
)
