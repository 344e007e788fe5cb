/*
 * Runs on the IO dispatcher handed to DispatchedUseCase. doExecute passes the payment method to
 * processPaymentMethod, which maps it to a cashback id and reads the repository config, then
 * returns null regardless of either result.
 */
package app.cashback

import javax.inject.Inject
import app.language.CashbackMethodMapper
import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import model.AbstractConfigHolder

internal class CashbackBatchUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val cashbackBatchRepository: AbstractConfigHolder
) : DispatchedUseCase<UserPaymentMethod, Any?>(dispatchers.io) {

    override suspend fun doExecute(input: UserPaymentMethod): Any? {
        return processPaymentMethod(input)
    }

    protected suspend fun processPaymentMethod(input: UserPaymentMethod): Any? {
        CashbackMethodMapper.toCashbackId(input)
        cashbackBatchRepository.getConfig()
        return null
    }

}
