/*
 * Turns a ContactDto into a BaseContact, copying id and owner service and renaming firstName,
 * lastName and phoneNumber to name, surname and phone.
 */
package app.converters

import app.contact.BaseContact
import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter
import network.models.ContactDto

internal class ContactConverter: Converter<ContactDto, BaseContact> {

    fun convert(from: ContactDto): BaseContact {
        return BaseContact(
            id = from.id,
            ownerService = from.ownerService,
            name = from.firstName,
            surname = from.lastName,
            email = from.email,
            phone = from.phoneNumber,
        )
    }

}
