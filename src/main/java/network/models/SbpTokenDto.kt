/*
 * Serializable SBP token record read from snake_case JSON keys.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All six fields are non-null Strings without defaults, so a missing or null key makes decoding
 * fail.
 */
@Serializable
data class SbpTokenDto(
    @SerialName("id") val id: String,
    @SerialName("name") val name: String,
    @SerialName("member_id") val memberId: String,
    @SerialName("member_name") val memberName: String,
    @SerialName("member_name_rus") val memberNameRus: String,
    @SerialName("issuer_bank") val issuerBank: String,
)
