/*
 * Describes a GET request that looks up a merchant id by payment URL. It keeps BaseRequest's
 * default options, adds no default parameters and uses the DTO's serialized fields as the
 * map-encoded body.
 */
package request

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.models.GetMerchantIdByUrlRequestDto
import network.HttpMethod

internal class GetMerchantIdByUrlRequest(
    private val getOrderByUrlRequestDto: GetMerchantIdByUrlRequestDto,
) : BaseRequest() {
    private val method = HttpMethod.GET
    private val path = "api/v1/orders/meta/by-payment-url"

    override val apiMethod: HttpMethod get() = method
    override val encoding: RequestEncoding get() = RequestEncoding.MapEncoding
    override val endpoint: String get() = "get_merchant_id_by_url"
    override val name: String get() = path

    /**
     * Encodes with the default Json instance. jsonObject throws IllegalArgumentException if the
     * DTO serializes to anything other than a JSON object, such as a primitive or an array.
     */
    override fun createJsonBody(): JsonObject {
        return Json.encodeToJsonElement(getOrderByUrlRequestDto).jsonObject
    }
}
