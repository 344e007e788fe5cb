package app.contact

import com.yandex.pay.inapps.base.core.models.contacts.Contact
import contacts.model.ContactId
import contacts.model.ContactOwnerService

/**
 * Contact that also carries its owner service; name, surname, email and phone may be null.
 */
internal data class BaseContact(
    override val id: ContactId,
    val ownerService: ContactOwnerService,
    val name: String?,
    val surname: String?,
    override val email: String?,
    override val phone: String?,
) : Contact
