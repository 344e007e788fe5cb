package app.network.requests

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod

/**
 * GET for the user's payment settings; SetUserSettingsRequest writes them to the same path. It goes through the authorized client, which adds the token.
 */
internal class SettingsRequest : BaseRequest() {
    override val apiMethod: HttpMethod = HttpMethod.GET
    override val encoding: RequestEncoding = RequestEncoding.MapEncoding
    override val endpoint: String = "get_user_settings"
    override val name: String = "api/mobile/v1/user_settings"
}
