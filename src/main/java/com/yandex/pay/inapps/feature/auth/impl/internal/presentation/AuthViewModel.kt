/*
 * Runs a sign-in screen. On the first start it reports an analytics event and sends a side effect
 * to open either a user-switch flow, when the facade reports an existing authorization, or a fresh
 * sign-in flow. The host registers one of two activity-result launchers built on the same
 * contract, and their callbacks send Success, Cancelled and Failure to shared handlers. Success
 * signs in, emits the token and goes back; cancel and failure notify listeners, report and go
 * back. A flag in SavedStateHandle makes the start-up choice happen only once per saved state.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.presentation

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.SavedStateHandle
import app.auth.YandexAuthContract
import auth.AuthState
import app.factory.viewmodel.MetricaReporter2
import mvi.ui.RouterViewModel
import store.collectIntents
import store.sendIntent
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.auth.impl.internal.events.InternalAuthEventsEmitter
import com.yandex.pay.inapps.feature.auth.impl.internal.models.YPayAuthResult
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import payment.analytics.AnalyticsEvent

/**
 * The SavedStateHandle is passed in through Factory when the view model is created, and the other
 * dependencies are injected.
 */
internal class AuthViewModel @AssistedInject constructor(
    @Assisted private val savedStateHandle: SavedStateHandle,
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    private val metrica: MetricaReporter2,
    private val authFacade: IAuthFacade,
    private val authContract: YandexAuthContract,
    private val internalAuthEventsEmitter: InternalAuthEventsEmitter,
) : RouterViewModel<AuthState, AuthSideEffect>(
    initialState = AuthState(""),
    storeConfig = storeConfig,
    router = router
) {
    init {
        startSideEffects()
    }

    /**
     * Each step is awaited in turn, so the token is emitted and the router goes back only after
     * signIn returns.
     */
    private suspend fun handleAuthToken(token: String) {
        authFacade.signIn(token)
        internalAuthEventsEmitter.emitToken(token)
        metrica.reportEvent(AnalyticsEvent.AuthorizationHappenedGranted)
        router.goBack()
    }

    /**
     * A missing key reads as true and is then overwritten with false. The first call returns true
     * and every later call returns false, including calls after the handle is restored, so the
     * flow is not launched again.
     */
    private fun consumeInitialLaunch(): Boolean {
        val initial = savedStateHandle.get<Boolean>(KEY_INITIAL_LAUNCH) ?: true
        if (initial) {
            savedStateHandle[KEY_INITIAL_LAUNCH] = false
        }
        return initial
    }

    /**
     * The launch choice runs only when consumeInitialLaunch returns true.
     */
    private fun startSideEffects() {
        collectIntents {
            if (consumeInitialLaunch()) {
                if (authFacade.isAuthorized()) {
                    metrica.reportEvent(AnalyticsEvent.UserChangeAttempt)
                    sendIntent(AuthSideEffect.LaunchSelectUser)
                } else {
                    metrica.reportEvent(AnalyticsEvent.AuthorizationRequested)
                    sendIntent(AuthSideEffect.LaunchAuth)
                }
            }
        }
    }

    /**
     * Any state other than Authorized counts as a change. When authorized, for example, a stored
     * token "a" and a returned "a" give false, which the caller treats as a cancel.
     */
    private fun isAccountChanged(token: String): Boolean {
        return when (val state = authFacade.getAuthorizationState()) {
            is AuthorizationState.Authorized -> state.token.value != token
            else -> true
        }
    }

    /**
     * Only the auth launcher passes true. The select-user launcher passes false, so cancelling a
     * user switch never calls refreshToken.
     */
    private suspend fun clearAuthorization(clearOnCancel: Boolean) {
        if (clearOnCancel) authFacade.refreshToken()
    }

    /**
     * Picking the account that is already signed in counts as a cancel, not a new sign-in.
     */
    private fun onSelectUserResult(clearOnCancel: Boolean): ActivityResultCallback<YPayAuthResult> {
        return ActivityResultCallback { result ->
            collectIntents {
                when (result) {
                    is YPayAuthResult.Success -> {
                        if (isAccountChanged(result.token.value)) {
                            handleAuthToken(result.token.value)
                        } else {
                            cancelAuth(clearOnCancel)
                        }
                    }

                    is YPayAuthResult.Cancelled -> {
                        cancelAuth(clearOnCancel)
                    }

                    is YPayAuthResult.Failure -> {
                        failAuth(result.error, clearOnCancel)
                    }
                }
            }
        }
    }

    /**
     * Unlike the select-user callback, every Success is accepted without comparing tokens.
     */
    private fun onAuthResult(clearOnCancel: Boolean): ActivityResultCallback<YPayAuthResult> {
        return ActivityResultCallback { result ->
            collectIntents {
                when (result) {
                    is YPayAuthResult.Success -> {
                        handleAuthToken(result.token.value)
                    }

                    is YPayAuthResult.Cancelled -> {
                        cancelAuth(clearOnCancel)
                    }

                    is YPayAuthResult.Failure -> {
                        failAuth(result.error, clearOnCancel)
                    }
                }
            }
        }
    }

    private suspend fun cancelAuth(clearOnCancel: Boolean) {
        internalAuthEventsEmitter.onAuthCancelled()
        metrica.reportEvent(AnalyticsEvent.AuthorizationHappenedCancelled)
        clearAuthorization(clearOnCancel)
        router.goBack()
    }

    /**
     * Does the same as cancelAuth, but first reports the exception, and it clears the
     * authorization before sending the cancel event.
     */
    private suspend fun failAuth(error: Throwable, clearOnCancel: Boolean) {
        metrica.reportException(error, "Auth failed")
        internalAuthEventsEmitter.onAuthCancelled()
        clearAuthorization(clearOnCancel)
        metrica.reportEvent(AnalyticsEvent.AuthorizationHappenedCancelled)
        router.goBack()
    }

    /**
     * Registering with a caller usually has to happen before that caller starts.
     */
    fun registerSelectUserLauncher(
        activityResultCaller: ActivityResultCaller,
    ) = activityResultCaller.registerForActivityResult(
        authContract,
        onSelectUserResult(clearOnCancel = false),
    )

    fun registerAuthLauncher(
        activityResultCaller: ActivityResultCaller,
    ) = activityResultCaller.registerForActivityResult(
        authContract,
        onAuthResult(clearOnCancel = true),
    )

    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<AuthViewModel>

    companion object {
        // Key under which consumeInitialLaunch stores whether the start-up launch has already
        // happened.
        private const val KEY_INITIAL_LAUNCH = "initial_launch_key"
    }
}
