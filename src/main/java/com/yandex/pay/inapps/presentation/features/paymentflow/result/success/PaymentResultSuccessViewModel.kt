/*
 * Drives the payment success screen. At creation it reads the success data stored under
 * "payment_result" in savedStateHandle and checks that the transaction is marked successful or
 * finished. It then fills the screen state with the cart total, formatted for the locale, and with
 * an authorized user's avatar and name. scheduleCloseAfterDelay reads the same key to decide
 * whether to force-reload payment methods before finishing the flow, while goBack resets the
 * interactor and finishes at once.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.result.success

import analytics.PaymentResultScreen
import analytics.PaymentSignal
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import finish.FinishHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.utils.getLocale
import app.factory.viewmodel.MetricaReporter2
import mvi.ui.RouterViewModel
import app.payment.methods.PaymentMethodsViewModel
import state.PaymentResultSuccessState
import store.ViewModelState
import store.collectIntents
import store.emitState
import store.sendIntent
import resources2.ViewState
import app.di.storage.FetchUserDetailsUseCase
import util.awaitOrNull

internal class PaymentResultSuccessViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val paymentInteractor: PaymentInteractor,
    private val finishPaymentHandler: FinishHandler,
    private val metrica: MetricaReporter2,
    private val userDetailsRepository: FetchUserDetailsUseCase,
    private val iAuthFacade: IAuthFacade,
    private val snackbarDataEmitter: SnackbarDataEmitter,
    val userPaymentMethodsRepository: PaymentMethodsViewModel,
    private val context: Context,
) : RouterViewModel<PaymentResultSuccessState, PaymentResultSuccessSideEffect>(
    initialState = PaymentResultSuccessState.idle(),
    storeConfig = storeConfig,
    router = router,
) {

    init {
        // Observation starts as soon as the view model is built, so the screen state fills without
        // any call from the UI.
        observePaymentResult()
    }

    private fun observePaymentResult() {
        collectIntents {
            // A missing key reports a message and returns early, so the state stays idle and the
            // shown event is not reported.
            val result = savedStateHandle.get<PaymentResultSuccessData>("payment_result")
                ?: run {
                    metrica.reportMessage("Payment details have not been passed")
                    return@collectIntents
                }
            handlePaymentState(result)
            // Runs after handlePaymentState returns, so the shown event is reported from both of
            // its branches.
            metrica.reportEvent(PaymentSignal.PaymentTransactionSuccessScreenShown)
        }
    }

    private suspend fun ViewModelState<PaymentResultSuccessState, PaymentResultSuccessSideEffect>.handlePaymentState(
        successData: PaymentResultSuccessData
    ) {
        when {
            // Either flag is enough: data marked finished but not successful is still processed.
            successData.metaInfo.isTransactionStateSuccess || successData.metaInfo.isPaymentFinished -> {
                processResult(successData)
            }

            else -> {
                metrica.reportEvent(PaymentResultScreen.PaymentResultFailSuccessState)
                metrica.reportMessage("Unreachable success payment state, but state is not success")
            }
        }
    }

    private suspend fun ViewModelState<PaymentResultSuccessState, PaymentResultSuccessSideEffect>.processResult(data: PaymentResultSuccessData) {
        // Only an Authorized state supplies a token, and any other state leaves userDetails null.
        // A null from awaitOrNull has the same effect, and either way user is emitted as null.
        val userDetails = (iAuthFacade.getAuthorizationState() as? AuthorizationState.Authorized)?.let {
            userDetailsRepository.getData(
                it.token,
            ).awaitOrNull()
        }
        // Copies the current state, so only originalAmount and user change.
        emitState {
            state.copy(
                originalAmount = data.cart.total.formatForLocale(
                    locale = context.getLocale(),
                    currencyCode = data.currencyCode.name,
                ),
                user = userDetails?.let {
                    ViewState(
                        avatar = it.avatar,
                        name = it.name,
                        isLoading = false,
                        isEnabled = true,
                    )
                },
            )
        }
    }

    private suspend fun fetchUserDetails() {
        // Payment methods are force-reloaded only when success data exists and carries no
        // userCard. Otherwise the block does nothing with the token.
        iAuthFacade.execute { token ->
            val data = savedStateHandle.get<PaymentResultSuccessData>("payment_result")
            if (data != null && data.userCard == null) {
                userPaymentMethodsRepository.getData(
                    token,
                    forceLoad = true,
                ).await()
            }
        }
    }

    override fun goBack() {
        viewModelScope.launch {
            // The reset runs in its own coroutine, and finish is called without waiting for it.
            paymentInteractor.reset()
        }
        finishPaymentHandler.finish()
    }

    /**
     * Sends ShowSuccess after 350 ms, then finishes the payment flow no sooner than the 3000 ms
     * wait, after fetchUserDetails returns.
     */
    fun scheduleCloseAfterDelay() {
        collectIntents {
            delay(350L)
            // ShowSuccess goes out about 350 ms after the call.
            sendIntent(PaymentResultSuccessSideEffect.ShowSuccess)
            coroutineScope {
                // The 3000 ms delay starts alongside fetchUserDetails. If the fetch takes 1200 ms,
                // finish comes about 3350 ms after the call. If it takes 4000 ms, finish comes
                // about 4350 ms after the call.
                val timeout = async { delay(3000L) }
                fetchUserDetails()
                timeout.await()
            }
            finishPaymentHandler.finish()
        }
    }

    /**
     * Dagger generates this factory, and savedStateHandle is the only argument supplied at
     * creation.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<PaymentResultSuccessViewModel>

    companion object
}
