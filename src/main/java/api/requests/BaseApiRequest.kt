/*
 * Maps payment settings to and from a backend user-settings call, using one converter in both
 * directions. prepare wraps the converted settings in a SetUserSettingsRequest. performRequest
 * passes that request to api.getTransactionStatus and returns its Result unchanged. transform
 * turns the response's userSettings back into PaymentSettings.
 */
package api.requests

import app.converters.UserPaymentMethodConverter
import app.settings.PaymentSettings
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.models.UserSettingsResponseDto
import request.SetUserSettingsRequest
import javax.inject.Inject

internal class BaseApiRequest @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val converter: UserPaymentMethodConverter,
) : BackendUseCase<PaymentSettings, SetUserSettingsRequest, UserSettingsResponseDto, PaymentSettings>(dispatchers) {

    override suspend fun performRequest(requestDto: SetUserSettingsRequest): Result<UserSettingsResponseDto> {
        return api.getTransactionStatus(requestDto)
    }

    override fun prepare(params: PaymentSettings): SetUserSettingsRequest {
        return SetUserSettingsRequest(converter.convert(params))
    }

    /**
     * Only userSettings is read, so any other field of the response is dropped here.
     */
    override fun transform(response: UserSettingsResponseDto): PaymentSettings = converter.convertBack(response.userSettings)
}
