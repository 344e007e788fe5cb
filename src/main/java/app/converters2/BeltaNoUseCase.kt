package app.converters2

import app.converters.RangeConverter
import app.usecase.ParameterizedBackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.models.BankLogoDto

internal class BeltaNoUseCase(
    dispatchers: CoroutineDispatchers,
    private val beltaNoConverter: RangeConverter,
    private val api: YPayApi
) : ParameterizedBackendUseCase(dispatchers) {

    override fun transform(body: Any?): Any? {
        // A null or non-map body makes this cast throw.
        return convertBeltaNo(body as Map<*, *>)
    }

    override suspend fun performWork(): Result<Any?> {
        return api.j()
    }

    protected fun convertBeltaNo(response: Map<*, *>): Map<*, *> {
        // Keys pass through unchanged; any value that is not a BankLogoDto throws
        // ClassCastException.
        return response.entries.map { (key, value) -> key to beltaNoConverter.convert(value as BankLogoDto) }.toMap()
    }
}
