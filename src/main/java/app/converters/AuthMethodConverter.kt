/*
 * Turns an auth method string into an AuthMethod by exact, case-sensitive match, giving null for
 * anything else, such as "pan_only".
 */
package app.converters

import javax.inject.Inject
import com.yandex.pay.inapps.core.mvi.usecases.converter.OneWayConverter
import sbp.token.AuthMethod

internal class AuthMethodConverter @Inject constructor() : OneWayConverter<String, AuthMethod> {
    fun convert(from: String): AuthMethod? {
        return when (from) {
            "PAN_ONLY" -> AuthMethod.PanOnly
            "CLOUD_TOKEN" -> AuthMethod.CloudToken
            else -> null
        }
    }
}
