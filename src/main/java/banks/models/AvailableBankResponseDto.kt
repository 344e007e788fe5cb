/*
 * Decodes a response holding the full list of bank entries plus a separate list of member id
 * strings marked popular.
 */
package banks.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.banks.AvailableBankResponseDto")
data class AvailableBankResponseDto(
    @SerialName("sbp_members") val banksList: List<AvailableBankDto>,
    @SerialName("popular_member_ids") val popularMemberIds: List<String>,
)
