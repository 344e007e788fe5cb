/*
 * Bad-request API error; message defaults to BAD_REQUEST, so an error body without one still
 * decodes as this error.
 */
package error

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.response.error.BadRequestError")
public class BadRequestError(
    override val message: String = "BAD_REQUEST"
) : ApiError()
