package contacts

import app.contact.BaseContact
import app.contacts.ContactsUseCase
import app.state.DeferredCache
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import oauth.OAuthToken

/**
 * The signed-in user's contacts, loaded once per token and shared among callers; a failed load is
 * dropped, so the next call loads again.
 */
internal class UserContactsRepository(
    scopes: CoroutineScopes,
    private val getContactsUseCase: ContactsUseCase,
) : DeferredCache<OAuthToken, List<BaseContact>>(scopes.ioScope) {

    override suspend fun loadFromSource(key: OAuthToken): Result<List<BaseContact>> =
        getContactsUseCase.execute(Unit)
}
