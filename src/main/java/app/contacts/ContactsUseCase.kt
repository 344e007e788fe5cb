/*
 * Fetches the user's contacts as a BackendUseCase whose three overrides chain Unit params into an
 * empty ContactsRequest, that request into a ContactsResponseDto through the api, and the response
 * into a list of BaseContact.
 */
package app.contacts

import app.usecase.BackendUseCase
import network.requests.ContactsRequest
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import app.converters.ContactConverter
import network.models.ContactsResponseDto
import app.contact.BaseContact

internal class ContactsUseCase(
    dispatchers: CoroutineDispatchers,
    private val contactConverter: ContactConverter,
    private val api: YPayApi,
) : BackendUseCase<Unit, ContactsRequest, ContactsResponseDto, List<BaseContact>>(dispatchers) {

    override fun prepare(params: Unit): ContactsRequest {
        return ContactsRequest()
    }

    override suspend fun performRequest(data: ContactsRequest): Result<ContactsResponseDto> {
        return api.getCardDetails(data)
    }

    override fun transform(response: ContactsResponseDto): List<BaseContact> {
        // map keeps the response order and gives an empty list when the response holds no
        // contacts.
        return response.contacts.map(contactConverter::convert)
    }
}
