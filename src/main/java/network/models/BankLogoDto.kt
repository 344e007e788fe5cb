/*
 * Holds a bank's logo variants under the SHORT and CIRCLE keys; a missing key decodes to null.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.BankLogoDto")
data class BankLogoDto(
    @SerialName("SHORT") val shortLogo: BankLogoItemDto? = null,
    @SerialName("CIRCLE") val circleLogo: BankLogoItemDto? = null,
)
