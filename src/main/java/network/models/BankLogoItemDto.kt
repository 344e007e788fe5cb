/*
 * Carries one logo variant's LIGHT value as a string, or null when absent.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.BankLogoItemDto")
data class BankLogoItemDto(
    @SerialName("LIGHT") val light:String? = null
)
