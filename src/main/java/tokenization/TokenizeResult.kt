/*
 * Serializable tokenization result made of two strings, pmd and psd, under a fixed serial name.
 */
package tokenization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.trust.tokenization.TokenizeResult")
data class TokenizeResult(val pmd: String, val psd: String)
