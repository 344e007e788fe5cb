/*
 * Expired-order API error; message defaults to ORDER_EXPIRED_ERROR, so a decoded body that omits
 * it still yields this error.
 */
package error

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.response.error.OrderExpiredError")
public class OrderExpiredError(
    override val message: String = "ORDER_EXPIRED_ERROR"
) : ApiError()
