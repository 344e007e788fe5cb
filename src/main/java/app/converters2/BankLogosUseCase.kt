/*
 * Loads bank logos. performWork fetches the raw logo map through api.getConfig, and transform
 * turns each logo DTO into a BankLogo with the injected converter.
 */
package app.converters2

import javax.inject.Inject
import app.converters.RangeConverter
import app.usecase.ParameterizedBackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.models.BankLogoDto
import sbp.token.BankLogo

internal class BankLogosUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val bankLogosConverter: RangeConverter,
    private val api: YPayApi
) : ParameterizedBackendUseCase<Map<String, BankLogo>, Map<String, BankLogoDto>>(dispatchers) {

    override fun transform(response: Map<String, BankLogoDto>): Map<String, BankLogo> {
        return convertBankLogos(response)
    }

    override suspend fun performWork(): Result<Map<String, BankLogoDto>> {
        return api.getConfig()
    }

    /**
     * Each entry is converted on its own; an empty response gives an empty map, and toMap keeps
     * one logo per key.
     */
    protected fun convertBankLogos(response: Map<String, BankLogoDto>): Map<String, BankLogo> {
        // Keys pass through unchanged.
        return response.entries.map { (key, value) -> key to bankLogosConverter.convert(value) }.toMap()
    }
}
