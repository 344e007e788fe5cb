/*
 * Abstract base that binds StateHolder to BillingContactsState, seeded with an initial state.
 */
package app.billing.contacts

import app.state.StateHolder
import com.yandex.pay.inapps.base.core.models.contacts.BillingContactsState

internal abstract class ContactsStateHolder(initialState: BillingContactsState) :
    StateHolder<BillingContactsState>(initialState)
