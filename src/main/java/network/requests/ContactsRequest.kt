package network.requests

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod

/**
 * GET for the user's billing contacts. It goes through the authorized client, which adds the token.
 */
internal class ContactsRequest : BaseRequest() {
    override val apiMethod: HttpMethod = HttpMethod.GET
    override val encoding: RequestEncoding = RequestEncoding.MapEncoding
    override val endpoint: String = "contacts"
    override val name: String = "api/mobile/v1/contacts"
}
