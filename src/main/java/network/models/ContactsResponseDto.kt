/*
 * Decodes a response whose JSON key "results" holds the contact list.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ContactsResponseDto(
    @SerialName("results") val contacts: List<ContactDto>
)
