/*
 * Describes one bank entry decoded from JSON, mapping its snake_case keys onto Kotlin properties.
 */
package banks.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only package_name has a default, so it may be missing from input and becomes null; every other
 * key is required.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.banks.AvailableBankDto")
data class AvailableBankDto(
    @SerialName("member_id") val memberId: String,
    @SerialName("is_sbscr_supported") val isTokenSubscribeSupported: Boolean,
    @SerialName("member_name") val memberName: String,
    @SerialName("member_name_rus") val memberNameRus: String,
    @SerialName("issuer_bank") val issuerBank: String,
    @SerialName("url_template") val urlTemplate: String,
    @SerialName("package_name") val bankPackageName: String? = null,
)
