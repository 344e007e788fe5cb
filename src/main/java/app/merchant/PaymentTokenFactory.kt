/*
 * Builds a SessionId string by joining three parts with dots: the merchant id, an 8-character
 * alphanumeric part drawn with SecureRandom, and a MonotonicClock timestamp.
 */
package app.merchant

import com.yandex.pay.inapps.base.api.MerchantData
import env.MonotonicClock
import values.SessionId
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

public class PaymentTokenFactory(
    private val merchantData: MerchantData,
) {

    private fun generateRandomSuffix(): String {
        // That makes 62 possible characters per position, so the suffix has 62^8 combinations.
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val random = SecureRandom().asKotlinRandom()
        return (1..8).map { chars.random(random) }.joinToString("")
    }

    public fun createPaymentToken(): SessionId {
        val value = buildString {
            append(merchantData.id.value)
            append(".")
            append(generateRandomSuffix())
            append(".")
            append(MonotonicClock.instance().timestamp())
        }
        return SessionId(value)
    }

    private companion object
}
