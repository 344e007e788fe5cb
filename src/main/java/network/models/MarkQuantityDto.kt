/*
 * Serializable quantity stored as separate integer numerator and denominator fields.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
data class MarkQuantityDto(
    val numerator: Int,
    val denominator: Int
)
