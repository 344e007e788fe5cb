/*
 * Describes a GET request that fetches an order by payment URL. The DTO feeds two separate
 * outputs: its optional OAuth token goes into the default parameters and its queryParams become
 * the encoded body.
 */
package request

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.models.GetOrderByUrlRequestDto
import network.HttpMethod

internal class GetOrderByUrlRequest(
    private val getOrderByUrlRequestDto: GetOrderByUrlRequestDto,
) : BaseRequest(GetOrderByUrlConfigurer::configure) {
    private val method = HttpMethod.GET
    private val path = "api/v1/orders/by-payment-url"

    /**
     * A null oAuthToken yields an empty map, so the request goes out without authorization.
     * Otherwise the token's value goes to withAuthorization.
     */
    override val defaultParams: Map<String, String>
        get() = getOrderByUrlRequestDto.oAuthToken?.let {
            withAuthorization(emptyMap(), it.value)
        } ?: emptyMap()

    override val apiMethod: HttpMethod get() = method
    override val encoding: RequestEncoding get() = RequestEncoding.MapEncoding
    override val endpoint: String get() = "get_order_by_url"
    override val name: String get() = path

    /**
     * Only queryParams is encoded, so the DTO's token never appears in the body. jsonObject throws
     * if queryParams does not serialize to a JSON object.
     */
    override fun createJsonBody(): JsonObject {
        return Json.encodeToJsonElement(getOrderByUrlRequestDto.queryParams).jsonObject
    }
}
