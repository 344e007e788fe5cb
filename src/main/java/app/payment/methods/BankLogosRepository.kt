/*
 * Supplies the session's bank logos, a map from string keys to BankLogo, through DeferredCache
 * running on the IO scope. The cache key is Unit, so there is one entry. loadFromSource delegates
 * to loadBankLogos, which returns the use case's Result unchanged, failures included.
 */
package app.payment.methods

import javax.inject.Inject
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import app.state.DeferredCache
import app.converters2.BankLogosUseCase
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import sbp.token.BankLogo

@SessionScope
internal class BankLogosRepository @Inject constructor(
    scopes: CoroutineScopes,
    private val getBankLogosUseCase: BankLogosUseCase,
) : DeferredCache<Unit, Map<String, BankLogo>>(scopes.ioScope) {

    override suspend fun loadFromSource(key: Unit): Result<Map<String, BankLogo>> {
        return loadBankLogos(Unit)
    }

    protected suspend fun loadBankLogos(unit: Unit): Result<Map<String, BankLogo>> {
        return getBankLogosUseCase.execute(unit)
    }
}
