package app.payment.methods

import javax.inject.Inject
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import app.state.DeferredCache
import app.converters2.BeltaNoUseCase
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import sbp.token.BankLogo

@SessionScope
internal class BeltaNoViewModel @Inject constructor(
    scopes: CoroutineScopes,
    private val getBeltaNoUseCase: BeltaNoUseCase,
) : DeferredCache<Unit, Map<String, BankLogo>>(scopes.ioScope) {

    override suspend fun loadFromSource(key: Unit): Result<Map<String, BankLogo>> {
        return loadBeltaNo(Unit)
    }

    protected suspend fun loadBeltaNo(unit: Unit): Result<Map<String, BankLogo>> {
        return getBeltaNoUseCase.execute(unit)
    }
}
