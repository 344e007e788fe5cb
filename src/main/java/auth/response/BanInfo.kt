/*
 * Ban record decoded with kotlinx.serialization; dateTo and reason accept JSON null, and both
 * dates stay unparsed strings.
 */
package auth.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BanInfo(
    @SerialName("date_from")
    val dateFrom: String,
    @SerialName("date_to")
    val dateTo: String?,
    val reason: String?
)
