/*
 * Describes a POST request that binds a session to one order, with the order id placed in the
 * path. The DTO is sent as a JSON body, BaseRequest's default options are kept, and no default
 * parameters or authorization are added here.
 */
package request

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.models.SessionBindingRequestDto
import network.HttpMethod

internal class SessionBindingRequest(
    orderId: String,
    private val requestDto: SessionBindingRequestDto,
) : BaseRequest() {

    private val method = HttpMethod.POST
    private val path: String = "api/v1/orders/$orderId/session-bindings"

    override val apiMethod: HttpMethod get() = method
    override val encoding: RequestEncoding get() = RequestEncoding.JsonBodyEncoding
    override val endpoint: String get() = "session_binding"
    override val name: String get() = path

    /**
     * Uses the default Json instance. jsonObject throws IllegalArgumentException if the DTO does
     * not encode to a JSON object.
     */
    override fun createJsonBody(): JsonObject {
        return Json.encodeToJsonElement(requestDto).jsonObject
    }
}
