/*
 * Exposes the required-fields state holder's stateFlow as this use case's flow, set up on the
 * default dispatcher. The Unit parameter is ignored.
 */
package app.requiredfields

import javax.inject.Inject
import app.mvi.BaseStateHolder
import app.usecase.FlowDispatchUseCase
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import kotlinx.coroutines.flow.Flow

internal class RequiredFieldsFlowUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val requiredFieldsRepository: BaseStateHolder
) : FlowDispatchUseCase<Unit, Any?>(dispatchers.default) {

    override fun createFlow(params: Unit): Flow<Any?> {
        return requiredFieldsRepository.stateFlow
    }
}
