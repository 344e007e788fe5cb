/*
 * Lists each state a polled transaction can report: Idle, then steps that need a page or user
 * action (fingerprint URL, 3-DS challenge, card binding, code entry, SBP QR), then Finished,
 * ErrorState or Cancelled.
 */
package com.yandex.pay.inapps.core.network.models.transaction

import network.models.phone.Phone
import transaction2.TransactionException
import transaction2.TransactionId

internal sealed interface TransactionStateDto {
    object Idle : TransactionStateDto

    data class Fingerprinting(
        val url: String,
    ) : TransactionStateDto

    data class ThreeDSChallenge(
        val challengeUrl: String,
    ) : TransactionStateDto

    data class AddNewCardChallenge(
        val isCardBindAvailable: Boolean,
        val purchaseToken: String,
    ) : TransactionStateDto

    /**
     * Phone and secondsToRetry may be null; both budgets are plain Ints with no range check here.
     */
    data class TfaCodeChallenge(
        val transactionId: TransactionId,
        val phone: Phone?,
        val retryBudget: Int,
        val submitBudget: Int,
        val secondsToRetry: Int?,
    ) : TransactionStateDto

    data class NewSbpTokenRequest(
        val qrUrl: String,
        val trustPurchaseToken: String?,
    ) : TransactionStateDto

    object Finished : TransactionStateDto

    data class ErrorState(
        val error: TransactionException,
    ) : TransactionStateDto

    object Cancelled : TransactionStateDto
}
