/*
 * Requires count in the JSON; available and label become null when absent.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
data class CardItemQuantityDto(
    val count: String,
    val available: String? = null,
    val label: String? = null,
)
