/*
 * Runs the screen for entering a two-factor code during payment. It copies each TfaCodeChallenge
 * state from the payment interactor into screen state and starts a countdown that ticks every
 * second before a resend is allowed. Codes are submitted or resent through the code interactor,
 * and the returned operation id is awaited on the operations repository's status map. The
 * transaction id and both budgets are kept in volatile fields from the latest challenge state, so
 * submitting and resending do nothing until such a state has arrived. A zero submit budget marks
 * the failure cache, and goBack reads that cache to choose where to navigate.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge

import android.os.CountDownTimer
import cache.TfaCodeChallengeFailedCache
import challenge.CodeChallengeState
import challenge.CodeInputState
import challenge.MainButtonState
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.contract.CodeChallengeSideEffect
import com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.contract.RetryState
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import mvi.ui.RouterViewModel
import network.operation.OperationId
import network.operation.OperationStatus
import operations.OperationsRepository
import store.collectIntents
import store.emitState
import store.sendIntent
import elvaZo.TfaCodeInteractor
import transaction2.TransactionId
import kotlin.math.ceil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class TfaCodeChallengeViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    private val paymentInteractor: PaymentInteractor,
    private val tfaCodeChallengeInteractor: TfaCodeInteractor,
    private val operationsRepository: OperationsRepository,
    private val tfaCodeChallengeFailedCache: TfaCodeChallengeFailedCache,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>
) : RouterViewModel<CodeChallengeState, CodeChallengeSideEffect>(
    initialState = CodeChallengeState.initial(),
    storeConfig = storeConfig,
    router = router
) {

    /**
     * Holds at most one countdown. While it is null, the next challenge state that carries
     * secondsToRetry creates and starts a new one; a successful resend sets it back to null to
     * allow this.
     */
    @Volatile
    private var retryTimer: CountDownTimer? = null

    /**
     * Copied from every challenge state. Null until the first state arrives, and
     * awaitResendAvailability treats null like any non-zero value.
     */
    @Volatile
    private var submitBudget: Int? = null

    @Volatile
    private var retryBudget: Int? = null

    /**
     * Needed by submitCode and submitSavedCode, which return early while it is null.
     */
    @Volatile
    private var transactionId: TransactionId? = null

    init {
        observeTransactionState()
    }

    /**
     * Total length is secondsLeft seconds, with a tick every second; for example, 30 gives a 30000
     * ms countdown.
     */
    private fun createRetryTimer(secondsLeft: Int): CountDownTimer =
        object : CountDownTimer(secondsLeft * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                onRetryTick(millisUntilFinished)
            }

            override fun onFinish() {
                onRetryCountdownFinished()
            }
        }

    private fun observeTransactionState() {
        collectIntents {
            paymentInteractor.paymentState.collect { transactionState ->
                if (transactionState is TransactionState.TfaCodeChallenge) {
                    if (transactionId != transactionState.transactionId) {
                        transactionId = transactionState.transactionId
                    }
                    // Creating the timer only when none exists stops repeated emissions of the
                    // same challenge state from restarting a countdown that is already running.
                    if (retryTimer == null) {
                        val secondsToRetry = transactionState.secondsToRetry
                        if (secondsToRetry != null) {
                            retryTimer = createRetryTimer(secondsToRetry)
                            restartRetryTimer()
                        }
                    }
                    submitBudget = transactionState.submitBudget
                    retryBudget = transactionState.retryBudget
                    emitState { reduceTransaction(transactionState) }
                }
            }
        }
    }

    private fun onRetryCountdownFinished() {
        collectIntents {
            emitState { state.copy(retryState = RetryState.Ready) }
        }
    }

    private fun onRetryTick(millis: Long) {
        collectIntents {
            emitState {
                state.copy(
                    retryState = RetryState.Cooldown(
                        ceil(millis / 1000.0).toInt()
                    )
                )
            }
        }
    }

    private fun restartRetryTimer() {
        // Cancelling first drops any pending ticks before start runs the countdown again from its
        // full length.
        retryTimer?.cancel()
        retryTimer?.start()
    }

    fun awaitResendAvailability() {
        collectIntents {
            // When the submit budget is zero the input state is left as it is. Otherwise the code
            // waits 300 ms, dismisses, and returns the input to NORMAL.
            if (submitBudget != 0) {
                delay(300)
                sendIntent(CodeChallengeSideEffect.Dismiss)
                emitState { state.copy(codeInputState = CodeInputState.NORMAL) }
            }
        }
    }

    fun submitCode(code: String) {
        // A code of any length other than 6 is ignored without a state change.
        if (code.length != 6) return
        collectIntents {
            val trId = transactionId ?: return@collectIntents
            emitState {
                state.copy(codeInputState = CodeInputState.LOADING)
            }
            // The first branch receives an operation id. FINISHED yields SUCCESS and an Idle retry
            // state, while FAILED or SKIPPED yields ERROR. The second branch resets the input to
            // NORMAL so the user can try again.
            tfaCodeChallengeInteractor.checkTfaCode(code, trId.value).fold(
                { operationId ->
                    val isSuccessful = awaitOperationFinished(operationId as OperationId)
                    if (isSuccessful) {
                        emitState {
                            state.copy(
                                retryState = RetryState.Idle,
                                codeInputState = CodeInputState.SUCCESS
                            )
                        }
                    } else {
                        emitState {
                            state.copy(codeInputState = CodeInputState.ERROR)
                        }
                    }
                },
                {
                    emitState {
                        state.copy(codeInputState = CodeInputState.NORMAL)
                    }
                }
            )
        }
    }

    fun submitSavedCode() {
        collectIntents {
            val trId = transactionId ?: return@collectIntents
            emitState {
                state.copy(retryState = RetryState.Sending)
            }
            // The retry state stays Sending until a later challenge state or timer tick replaces
            // it on success; on failure it goes back to Ready.
            tfaCodeChallengeInteractor.resendTfaCode(trId.value).fold(
                { operationId ->
                    val isSuccessful = awaitOperationFinished(operationId as OperationId)
                    if (isSuccessful) {
                        // Clearing the timer lets the next challenge state start a fresh countdown
                        // from its secondsToRetry. When the retry budget is zero the old timer is
                        // kept, so no new countdown is created.
                        if (retryBudget != 0) {
                            retryTimer = null
                        }
                    } else {
                        emitState {
                            state.copy(retryState = RetryState.Ready)
                        }
                    }
                },
                {
                    emitState {
                        state.copy(retryState = RetryState.Ready)
                    }
                }
            )
        }
    }

    // Waits until the tracked operation reaches a terminal status and reports whether it finished.
    private suspend fun awaitOperationFinished(operationId: OperationId): Boolean =
        operationsRepository.stateFlow
            .filter { statuses -> statuses[operationId]?.let { isTerminal(it) } == true }
            .map { statuses -> statuses[operationId] }
            .first() == OperationStatus.FINISHED

    /**
     * PENDING is the only status that is not terminal, and the exhaustive when makes any new
     * status a compile error here.
     */
    private fun isTerminal(status: OperationStatus): Boolean =
        when (status) {
            OperationStatus.FAILED, OperationStatus.FINISHED, OperationStatus.SKIPPED -> true
            OperationStatus.PENDING -> false
        }

    private fun reduceTransaction(transactionState: TransactionState.TfaCodeChallenge): CodeChallengeState {
        // Reads the store's current value directly. The result replaces the whole state through
        // emitState.
        val current = store.state.value
        // The submit budget is checked first, so when both budgets are zero the state becomes
        // Exhausted rather than Failed. Only the Exhausted case records the failure in the cache.
        val retryState = if (transactionState.submitBudget == 0) {
            retryTimer?.cancel()
            tfaCodeChallengeFailedCache.setFailed(true)
            RetryState.Exhausted
        } else if (transactionState.retryBudget == 0) {
            retryTimer?.cancel()
            RetryState.Failed
        } else {
            // With both budgets left, the countdown-driven retry state is kept.
            current.retryState
        }
        // The RETURN button is shown only when the submit budget is zero; in every other case it
        // is hidden.
        return current.copy(
            userNumber = transactionState.phone?.value,
            retryState = retryState,
            mainButtonState = if (transactionState.submitBudget == 0) MainButtonState.RETURN else MainButtonState.HIDDEN
        )
    }

    override fun goBack() {
        collectIntents {
            sendIntent(CodeChallengeSideEffect.ShowError)
        }
        // The payment state is reset before navigating. The destination is payment confirmation if
        // a challenge failed earlier, and payment limits otherwise.
        paymentInteractor.reset()
        router.navigateTo(
            if (tfaCodeChallengeFailedCache.isFailed()) {
                (destinations[PaymentFeature::class.java] as PaymentFeature).paymentConfirmation()
            } else {
                (destinations[PaymentFeature::class.java] as PaymentFeature).paymentLimits()
            }
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the countdown so it does not keep ticking after the view model is cleared.
        retryTimer?.cancel()
    }

    companion object

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<TfaCodeChallengeViewModel>
}
