/*
 * Turns the billing contacts state stream into a stream of contact maps by collecting
 * GetBillingContactsStateFlowUseCase through asFlow and mapping each emitted state on the main
 * dispatcher.
 */
package app.factories

import javax.inject.Inject
import app.contact.ValidatedContact
import app.usecase.FlowDispatchUseCase
import app.usecase.asFlow
import com.yandex.pay.inapps.base.core.models.contacts.BillingContactsState
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetBillingContactsUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val getBillingContactsStateFlowUseCase: GetBillingContactsStateFlowUseCase,
) : FlowDispatchUseCase<Unit, Map<*, ValidatedContact>?>(dispatchers.main) {

    /**
     * The unchecked cast treats the map values from ContactsMapState as ValidatedContact; Empty
     * maps to null rather than to an empty map, so downstream code can tell the two cases apart.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createFlow(params: Unit): Flow<Map<*, ValidatedContact>?> =
        getBillingContactsStateFlowUseCase.asFlow()
            .map { state ->
                when (state) {
                    is BillingContactsState.ContactsMapState -> state.contacts() as Map<*, ValidatedContact>
                    is BillingContactsState.Empty -> null
                }
            }
}
