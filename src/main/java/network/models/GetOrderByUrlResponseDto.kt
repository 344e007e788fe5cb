/*
 * Serializable wrapper whose single order field holds the decoded order details.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class GetOrderByUrlResponseDto(
    val order: GetOrderByUrlDetailsDto
)
