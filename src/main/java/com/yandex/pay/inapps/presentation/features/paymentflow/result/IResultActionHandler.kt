/*
 * Declares one callback with no arguments and no result for implementers.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.result

internal interface IResultActionHandler {
    fun handleAction()
}
