/*
 * Serializable response body holding one Transaction, read from the "transaction" key.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class CheckTransactionResponseDto(
    val transaction: Transaction,
)
