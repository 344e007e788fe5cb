package com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.contract

/**
 * The resend control: hidden, counting down, ready, sending, its last resend failed, or no
 * attempts are left.
 */
internal sealed interface RetryState {
    object Idle : RetryState

    data class Cooldown(val seconds: Int) : RetryState

    object Ready : RetryState

    object Sending : RetryState

    object Failed : RetryState

    object Exhausted : RetryState
}
