/*
 * Declares TokenCheckoutState as an internal interface with no members, so implementing it
 * requires nothing.
 */
package com.yandex.pay.inapps.base.core.models.paytoken

internal interface TokenCheckoutState
