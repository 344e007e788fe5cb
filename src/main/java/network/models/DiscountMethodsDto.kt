/*
 * Maps the SPLIT discount option; a missing key gives null.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiscountMethodsDto(
    @SerialName("SPLIT")
    val splitDiscount: DiscountMethodDto? = null
)
