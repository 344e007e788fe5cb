/*
 * Lists the states of an authorization flow; of these, only the phone-submit state carries data,
 * an operator name.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface AuthStep {
    object Idle : AuthStep

    data class PhoneSubmit(
        val operatorName: String,
    ) : AuthStep

    object Loading : AuthStep

    object Success : AuthStep

    object Failure : AuthStep

    object Cancelled : AuthStep
}
