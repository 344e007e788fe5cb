/*
 * Declares ContactSubmitChangesState as an internal interface with no members, so implementing it
 * requires nothing.
 */
package com.yandex.pay.inapps.base.core.models.contacts

internal interface ContactSubmitChangesState
