/*
 * Wraps the single Transaction decoded from a start-transaction response.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StartTransactionResponseDto(val transaction: Transaction)
