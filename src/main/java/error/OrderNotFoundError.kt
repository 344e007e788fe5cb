/*
 * Missing-order API error; message defaults to ORDER_NOT_FOUND_ERROR, so a decoded body that omits
 * it still yields this error.
 */
package error

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.response.error.OrderNotFoundError")
public class OrderNotFoundError(
    override val message: String = "ORDER_NOT_FOUND_ERROR"
) : ApiError()
