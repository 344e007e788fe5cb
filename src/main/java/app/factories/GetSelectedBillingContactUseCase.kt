/*
 * Derives the single selected billing contact from each contact map that GetBillingContactsUseCase
 * emits, on the main dispatcher.
 */
package app.factories

import javax.inject.Inject
import app.contact.ValidatedContact
import app.usecase.FlowDispatchUseCase
import app.usecase.asFlow
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetSelectedBillingContactUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val getBillingContactsFlowUseCase: GetBillingContactsUseCase,
) : FlowDispatchUseCase<Unit, ValidatedContact?>(dispatchers.main) {

    /**
     * A null map from the Empty state also yields null; with contact A valid and contact B
     * invalid, A is selected, while two valid contacts give null.
     */
    override fun createFlow(params: Unit): Flow<ValidatedContact?> = getBillingContactsFlowUseCase.asFlow()
        .map { contacts ->
            // Yields null when no contact or more than one contact matches
            contacts?.values?.singleOrNull { it.isValid() }
        }
}
