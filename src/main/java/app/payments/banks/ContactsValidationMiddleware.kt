/*
 * Combines the contacts state flow with the required-fields flow and launches the result in the
 * caller's scope. Once both flows have emitted, every new value from either one calls
 * handleContacts with the latest contacts state and required fields. The returned Job controls the
 * collection, and cancelling it stops both flows. The other injected dependencies are only held as
 * fields.
 */
package app.payments.banks

import app.billing.contacts.BillingContactsRepository
import checkout.RequiredFields
import app.contacts.LoadContactsUseCase
import app.contacts.ValidateContactUseCase
import app.requiredfields.RequiredFieldsUseCase
import app.settings2.SettingsLoader
import app.usecase.asFlow
import com.yandex.pay.inapps.base.core.models.contacts.ContactsState
import com.yandex.pay.inapps.base.data.middleware.Middleware
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn

internal class ContactsValidationMiddleware(
  private val getContactsStateFlowUseCase: LoadContactsUseCase,
  private val getRequiredFieldsFlowUseCase: RequiredFieldsUseCase,
  private val userSettingsRepository: SettingsLoader,
  private val validateContactUseCase: ValidateContactUseCase,
  private val billingContactsRepository: BillingContactsRepository,
  private val iAuthFacade: IAuthFacade,
) : Middleware {

  override fun launch(scope: CoroutineScope): Job {
    return combine(
      flow = getContactsStateFlowUseCase.asFlow(),
      flow2 = getRequiredFieldsFlowUseCase.asFlow()
    ) { state, requiredFields ->
      handleContacts(state, requiredFields)
    }.launchIn(scope)
  }

  // Currently does nothing with the combined contacts state
  private suspend fun handleContacts(state: ContactsState, requiredFields: RequiredFields) {
  }
}
