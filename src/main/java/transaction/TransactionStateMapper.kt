/*
 * Turns each polled transaction response into at most one TransactionStateDto emission plus a
 * PollStep. Each call first refreshes per-operation statuses in OperationsRepository. It then
 * compares the transaction with the last one stored. If nothing relevant changed, it returns Retry
 * at once. Otherwise it reports a status event, stores the transaction and branches on the status
 * string. CHARGED, CONFIRMED and AUTHORIZED emit Finished, and REFUNDED, PARTIALLY_REFUNDED and
 * FAILED emit an error state; all six return Done, and every other status returns Retry. lastState
 * is the only state carried between calls.
 */
package transaction

import analytics.TransactionSignal
import android.net.Uri
import app.factory.viewmodel.MetricaReporter2
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import kotlinx.coroutines.flow.FlowCollector
import network.models.CheckTransactionResponseDto
import network.models.Transaction
import network.operation.OperationDto
import network.operation.OperationId
import network.operation.OperationStatus
import network.polling.PollStep
import operations.OperationsRepository
import transaction2.TransactionException

internal class TransactionStateMapper(
    private val collector: FlowCollector<TransactionStateDto>,
    private val operationsRepository: OperationsRepository,
    private val metrica: MetricaReporter2
) : suspend (CheckTransactionResponseDto) -> PollStep {
    @Volatile
    private var lastState: Transaction? = null

    /**
     * Only version and the two TFA challenge parameter sets are compared; the status string is
     * not. The TFA params are included so that a TFA state change with the same version still
     * counts as new.
     */
    private fun isSameStatus(previousState: Transaction, responseTransaction: Transaction): Boolean {
        return previousState.version == responseTransaction.version &&
            previousState.splitTfaChallengeParams == responseTransaction.splitTfaChallengeParams &&
            previousState.passportTfaChallengeParams == responseTransaction.passportTfaChallengeParams
    }

    /**
     * Unrecognised status strings become PENDING. If operationIds repeat, associate keeps the last
     * entry.
     */
    private fun List<OperationDto>.toOperationStatuses()
        : Map<OperationId, OperationStatus> = associate {
        it.operationId to (OperationStatus.fromString(it.status) ?: OperationStatus.PENDING)
    }

    /**
     * reasonCode is tried first, and the status string only when that yields null. With no reason
     * at all, the fixed Throwable is wrapped in WrappedException instead of TransactionFailure.
     */
    private fun CheckTransactionResponseDto.toFailure(): TransactionException {
        val sourceException = Throwable("failed transaction status")
        val reason = TransactionException.TransactionFailure.FailureReason
                .fromStatus(this.transaction.reasonCode)
                    ?: TransactionException.TransactionFailure.FailureReason
                        .fromRefundStatus(this.transaction.status)

        return if (reason != null) {
            TransactionException.TransactionFailure(
                sourceException,
                reason
            )
        } else {
            TransactionException.WrappedException(exception = sourceException)
        }
    }

    override suspend fun invoke(serverResponse: CheckTransactionResponseDto) : PollStep = with(serverResponse) {
        val responseTransaction = transaction

        // This runs before the duplicate check, so operation statuses are refreshed even for
        // responses that then return Retry unchanged. Null operations give an empty map.
        operationsRepository.update {
            responseTransaction.operations.orEmpty().toOperationStatuses()
        }

        // Example: a stored version of 4 and an incoming version of 4, with equal TFA params,
        // return Retry with no event and no emission. Version 5 falls through. The first response
        // always falls through because lastState is null.
        if (lastState != null && lastState?.let { isSameStatus(it, responseTransaction) } == true) {
            return@with PollStep.Retry
        } else {
            // On the first response prevStatus is the string "null", because toString is called on
            // a null status.
            metrica.reportEvent(
                TransactionSignal.TransactionStatus(
                    prevStatus = lastState?.status.toString(),
                    currentStatus = responseTransaction.status,
                    transactionId = responseTransaction.transactionId.value,
                )
            )
            // The transaction is stored before the status branch runs. So even if a branch later
            // throws in requireNotNull, this response counts as seen, and an identical repeat is
            // skipped.
            lastState = responseTransaction
        }

        // Any status not listed lands in the final else, which returns Retry without emitting.
        when (responseTransaction.status) {
            TRANSACTION_STATUS_NEW -> {
                collector.emit(TransactionStateDto.Idle)
                PollStep.Retry
            }

            TRANSACTION_STATUS_CHARGED -> {
                collector.emit(TransactionStateDto.Finished)
                PollStep.Done
            }

            TRANSACTION_STATUS_REFUNDED,
            TRANSACTION_STATUS_PARTIALLY_REFUNDED,
            TRANSACTION_STATUS_FAILED -> {
                collector.emit(TransactionStateDto.ErrorState(toFailure()))
                PollStep.Done
            }

            // The action picks the emitted state. A required URL or SBP field that is missing
            // throws IllegalArgumentException from requireNotNull instead of emitting.
            TRANSACTION_STATUS_THREEDS_CHALLENGE -> {
                collector.emit(
                    // The challenge to show depends on the requested action
                    when (responseTransaction.action) {
                        // This appends four fixed display parameters to actionUrl. A URL with no
                        // query ends up with
                        // ?showErrorScreen=false&showHeader=false&layout=withPaddings&showChangePhone=false.
                        ACTION_SPLIT_IFRAME -> TransactionStateDto.ThreeDSChallenge(
                            challengeUrl = Uri.parse(responseTransaction.actionUrl)
                                .buildUpon()
                                .appendQueryParameter("showErrorScreen", "false")
                                .appendQueryParameter("showHeader", "false")
                                .appendQueryParameter("layout", "withPaddings")
                                .appendQueryParameter("showChangePhone", "false")
                                .build()
                                .toString()
                        )
                        // run keeps sbpParams as a nullable receiver. A null sbpParams or a null
                        // qrUrl throws, while trustPurchaseToken may stay null.
                        ACTION_SBP -> responseTransaction.sbpParams.run {
                            TransactionStateDto.NewSbpTokenRequest(
                                qrUrl = requireNotNull(this?.qrUrl),
                                trustPurchaseToken = this?.trustPurchaseToken
                            )
                        }
                        ACTION_AFS_CHALLENGE -> responseTransaction.afsChallengeParams.run {
                            TransactionStateDto.ThreeDSChallenge(
                                challengeUrl = requireNotNull(this?.url)
                            )
                        }
                        else -> TransactionStateDto.ThreeDSChallenge(challengeUrl = requireNotNull(responseTransaction.actionUrl))
                    }
                )
                PollStep.Retry
            }

            TRANSACTION_STATUS_FINGERPRINTING -> {
                collector.emit(TransactionStateDto.Fingerprinting(url = requireNotNull(responseTransaction.actionUrl)))
                PollStep.Retry
            }

            // TOKENIZE_CARD emits a card challenge only when newCardDataParams is present and
            // otherwise emits nothing. Any other action emits Cancelled. Every path returns Retry.
            TRANSACTION_STATUS_CARD_DATA_REQUESTED -> {
                when (responseTransaction.action) {
                    ACTION_TOKENIZE_CARD -> {
                        responseTransaction.newCardDataParams?.also { params ->
                            collector.emit(
                                TransactionStateDto.AddNewCardChallenge(
                                    isCardBindAvailable = params.isCardBindAvailable,
                                    purchaseToken = params.purchaseToken
                                )
                            )
                        }
                    }
                    else -> {
                        collector.emit(TransactionStateDto.Cancelled)
                    }
                }
                PollStep.Retry
            }

            TRANSACTION_STATUS_PENDING -> {
                PollStep.Retry
            }

            TRANSACTION_STATUS_CONFIRMED -> {
                collector.emit(TransactionStateDto.Finished)
                PollStep.Done
            }

            // Only the CARD_CHALLENGE action emits; any other action emits nothing and polling
            // continues. This action shares its string with the CARD_CHALLENGE status but is read
            // from the action field.
            TRANSACTION_STATUS_CARD_CHALLENGE -> {
                when (responseTransaction.action) {
                    ACTION_CARD_CHALLENGE -> responseTransaction.cardChallengeParams.run {
                        collector.emit(
                            TransactionStateDto.ThreeDSChallenge(
                                challengeUrl = requireNotNull(this?.url)
                            )
                        )
                    }
                }
                PollStep.Retry
            }

            // This emits only in the submitted or awaiting_submit state. Other states, or null
            // params, emit nothing but still return Retry.
            TRANSACTION_STATUS_TFA_CHALLENGE -> {
                responseTransaction.splitTfaChallengeParams?.also { params ->
                    if (params.state == TFA_CHALLENGE_SUBMITTED
                        || params.state == TFA_CHALLENGE_AWAITING_SUBMIT) {
                        collector.emit(
                            TransactionStateDto.TfaCodeChallenge(
                                transactionId = responseTransaction.transactionId,
                                phone = params.phone,
                                retryBudget = params.retryBudget,
                                submitBudget = params.submitBudget,
                                secondsToRetry = params.timeToRetry
                            )
                        )
                    }
                }
                PollStep.Retry
            }

            // This mirrors the split TFA branch, but it reads the passport params and accepts
            // their own states, tfa_challenge_code_waited and in_progress.
            TRANSACTION_STATUS_PASSPORT_TFA_CHALLENGE -> {
                responseTransaction.passportTfaChallengeParams?.also { params ->
                    if (params.state == TFA_CHALLENGE_CODE_WAITED
                        || params.state == TFA_CHALLENGE_IN_PROGRESS) {
                        collector.emit(
                            TransactionStateDto.TfaCodeChallenge(
                                transactionId = responseTransaction.transactionId,
                                phone = params.phone,
                                retryBudget = params.retryBudget,
                                submitBudget = params.submitBudget,
                                secondsToRetry = params.timeToRetry
                            )
                        )
                    }
                }
                PollStep.Retry
            }

            TRANSACTION_STATUS_AUTHORIZED -> {
                collector.emit(TransactionStateDto.Finished)
                PollStep.Done
            }

            else -> PollStep.Retry
        }
    }

    /**
     * These are the exact strings compared against the status, action and TFA state fields. The
     * TFA states are lowercase, unlike the others.
     */
    private companion object {
        const val TRANSACTION_STATUS_NEW = "NEW"
        const val TRANSACTION_STATUS_PENDING = "PENDING"
        const val TRANSACTION_STATUS_FINGERPRINTING = "FINGERPRINTING"
        const val TRANSACTION_STATUS_THREEDS_CHALLENGE = "THREEDS_CHALLENGE"
        const val TRANSACTION_STATUS_TFA_CHALLENGE = "TFA_CHALLENGE"
        const val TRANSACTION_STATUS_PASSPORT_TFA_CHALLENGE = "PASSPORT_TFA_CHALLENGE"
        const val TRANSACTION_STATUS_CARD_DATA_REQUESTED = "CARD_DATA_REQUESTED"
        const val TRANSACTION_STATUS_CARD_CHALLENGE = "CARD_CHALLENGE"
        const val TRANSACTION_STATUS_AUTHORIZED = "AUTHORIZED"
        const val TRANSACTION_STATUS_CHARGED = "CHARGED"
        const val TRANSACTION_STATUS_CONFIRMED = "CONFIRMED"
        const val TRANSACTION_STATUS_REFUNDED = "REFUNDED"
        const val TRANSACTION_STATUS_PARTIALLY_REFUNDED = "PARTIALLY_REFUNDED"
        const val TRANSACTION_STATUS_FAILED = "FAILED"

        const val ACTION_SPLIT_IFRAME = "SPLIT_IFRAME"
        const val ACTION_SBP = "SBP"
        const val ACTION_AFS_CHALLENGE = "AFS_CHALLENGE"
        const val ACTION_TOKENIZE_CARD = "TOKENIZE_CARD"
        const val ACTION_CARD_CHALLENGE = "CARD_CHALLENGE"

        const val TFA_CHALLENGE_CODE_WAITED = "tfa_challenge_code_waited"
        const val TFA_CHALLENGE_IN_PROGRESS = "in_progress"
        const val TFA_CHALLENGE_SUBMITTED = "submitted"
        const val TFA_CHALLENGE_AWAITING_SUBMIT = "awaiting_submit"
    }
}
