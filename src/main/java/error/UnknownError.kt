package error

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * message defaults to empty, so an error body without one still decodes as this error.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.response.error.UnknownError")
public class UnknownError(
    override val message: String = ""
) : ApiError()
