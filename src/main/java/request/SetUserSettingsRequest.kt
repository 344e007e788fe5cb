/*
 * Describes a PUT request that stores user settings at a fixed mobile path. The settings DTO
 * becomes the JSON body, no default parameters are added, and BaseRequest's default options are
 * kept.
 */
package request

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.models.UserSettingsDto
import network.HttpMethod

internal class SetUserSettingsRequest(
    private val userSettings: UserSettingsDto,
) : BaseRequest() {

    private val method = HttpMethod.PUT
    private val path: String = "api/mobile/v1/user_settings"

    override val apiMethod: HttpMethod get() = method
    override val encoding: RequestEncoding get() = RequestEncoding.JsonBodyEncoding
    override val endpoint: String get() = "set_user_settings"
    override val name: String get() = path

    /**
     * jsonObject throws IllegalArgumentException when the settings do not serialize to a JSON
     * object.
     */
    override fun createJsonBody(): JsonObject {
        return Json.encodeToJsonElement(userSettings).jsonObject
    }
}
