/*
 * Describes a contact for kotlinx serialization: the identifier and owning service are required,
 * while name, phone and email are optional and default to null.
 */
package network.models

import contacts.model.ContactId
import contacts.model.ContactOwnerService
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name, rather than the Kotlin class name, identifies this type in serial
 * descriptors, and the property-level names map snake_case keys to these properties.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.ContactDto")
data class ContactDto(
    val id: ContactId,
    @SerialName("owner_service")
    val ownerService: ContactOwnerService,
    @SerialName("first_name")
    val firstName: String? = null,
    @SerialName("last_name")
    val lastName: String? = null,
    @SerialName("phone_number")
    val phoneNumber: String? = null,
    val email: String? = null,
)
