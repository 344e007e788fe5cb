package app.contact

import contacts.model.ContactId
import contacts.model.ContactOwnerService

/**
 * A contact of the user as the backend lists it, with its owner service; name, surname, email
 * and phone may be null.
 */
internal data class BaseContact(
    val id: ContactId,
    val ownerService: ContactOwnerService,
    val name: String?,
    val surname: String?,
    val email: String?,
    val phone: String?,
)
