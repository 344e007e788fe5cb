/*
 * Contract that exposes a single trigger call taking no arguments and returning nothing.
 */
package com.yandex.pay.inapps.base.data.middleware.update

internal interface MiddlewaresUpdateTrigger {

    fun trigger()
}
