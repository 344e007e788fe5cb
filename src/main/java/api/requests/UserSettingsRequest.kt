/*
 * Reads the user's payment settings. performWork sends a fresh SettingsRequest through
 * api.updateProfile and returns its Result unchanged. transform then converts the response's
 * userSettings into PaymentSettings with the converter's convertBack.
 */
package api.requests

import javax.inject.Inject
import app.converters.UserPaymentMethodConverter
import app.network.requests.SettingsRequest
import app.settings.PaymentSettings
import app.usecase.ParameterizedBackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.models.UserSettingsResponseDto

internal class UserSettingsRequest @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val userSettingsConverter: UserPaymentMethodConverter,
    private val api: YPayApi,
) : ParameterizedBackendUseCase<PaymentSettings, UserSettingsResponseDto>(
    dispatchers
) {

    /**
     * Takes no input, and a new request object is built on every call.
     */
    override suspend fun performWork(): Result<UserSettingsResponseDto> {
        val request = SettingsRequest()
        return api.updateProfile(request)
    }

    override fun transform(response: UserSettingsResponseDto): PaymentSettings {
        return convertResponse(response)
    }

    /**
     * Only userSettings is read, so the rest of the response never reaches PaymentSettings.
     */
    private fun convertResponse(response: UserSettingsResponseDto): PaymentSettings {
        return userSettingsConverter.convertBack(response.userSettings)
    }

}
