/*
 * Serializable request body with one required payment_url string, so decoding input without that
 * key fails.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.GetMerchantIdByUrlRequestDto")
data class GetMerchantIdByUrlRequestDto(@SerialName("payment_url") val paymentUrl: String)
