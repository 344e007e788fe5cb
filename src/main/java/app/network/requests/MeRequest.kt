package app.network.requests

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod

/**
 * GET for the signed-in user's name, uid, avatar and contact flags. It goes through the authorized client, which adds the token.
 */
internal class MeRequest : BaseRequest() {
    override val apiMethod: HttpMethod = HttpMethod.GET
    override val encoding: RequestEncoding = RequestEncoding.MapEncoding
    override val endpoint: String = "user_info"
    override val name: String = "api/mobile/v1/user_info"
}
