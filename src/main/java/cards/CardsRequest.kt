package cards

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod

/**
 * GET for the user's saved cards and SBP tokens. It goes through the authorized client, which adds the token.
 */
internal class CardsRequest : BaseRequest() {
    override val apiMethod: HttpMethod = HttpMethod.GET
    override val encoding: RequestEncoding = RequestEncoding.MapEncoding
    override val endpoint: String = "user_cards"
    override val name: String = "api/mobile/v1/user_cards"
}
