/*
 * Serializable operator data whose "phones" list is null when the key is absent.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
data class PaymentsOperatorDto(
    val phones: List<String>? = null,
)
