/*
 * Side effects for the success fragment: play the entrance animation, or close.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.result.success

internal sealed interface PaymentResultSuccessSideEffect {

    object ShowSuccess : PaymentResultSuccessSideEffect

    object Close : PaymentResultSuccessSideEffect
}
