/*
 * Exposes the billing contacts state kept by ContactsStateHolder as a flow use case bound to the
 * main dispatcher; createFlow ignores its Unit parameter and hands back the holder's own
 * StateFlow, so each new collector first receives the current state.
 */
package app.factories

import javax.inject.Inject
import app.billing.contacts.ContactsStateHolder
import app.usecase.FlowDispatchUseCase
import com.yandex.pay.inapps.base.core.models.contacts.BillingContactsState
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import kotlinx.coroutines.flow.StateFlow

internal class GetBillingContactsStateFlowUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val billingContactsRepository: ContactsStateHolder,
) : FlowDispatchUseCase<Unit, BillingContactsState>(dispatchers.main) {

    override fun createFlow(params: Unit): StateFlow<BillingContactsState> =
        billingContactsRepository.stateFlow
}
