package error

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * message has no default here, so every instance needs an explicit text.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.response.error.UnknownError")
public class UnknownError(
    override val message: String
) : ApiError()
