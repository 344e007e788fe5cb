/*
 * Contact-validation API error that carries a Params object; message defaults to
 * CONTACT_VALIDATION_ERROR, but params has no default, so decoding needs it in the body.
 */
package error

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.response.error.ContactValidationError")
public class ContactValidationError(
    override val message: String = "CONTACT_VALIDATION_ERROR",
    public val params: Params
) : ApiError() {
    
    /**
     * Both fields default to null, so an empty params object decodes; responseStatus is read from
     * the snake_case key response_status.
     */
    @Serializable
    @SerialName("com.yandex.pay.inapps.core.network.response.error.ContactValidationError.Params")
    public data class Params(
        public val description: String? = null,
        @SerialName("response_status")
        public val responseStatus: String? = null
    )
}
