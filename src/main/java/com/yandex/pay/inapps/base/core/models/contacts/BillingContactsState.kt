/*
 * Billing contacts state is either the Empty singleton or a subtype that exposes a contacts map.
 */
package com.yandex.pay.inapps.base.core.models.contacts

internal sealed interface BillingContactsState {

    object Empty : BillingContactsState
    sealed class ContactsMapState : BillingContactsState {
        abstract fun contacts(): Map<*, *>
    }
}
