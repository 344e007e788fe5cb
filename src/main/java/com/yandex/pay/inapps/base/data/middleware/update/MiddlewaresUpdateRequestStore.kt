/*
 * Declares MiddlewaresUpdateRequestStore as an internal interface with no members, so implementing
 * it requires nothing.
 */
package com.yandex.pay.inapps.base.data.middleware.update

internal interface MiddlewaresUpdateRequestStore
