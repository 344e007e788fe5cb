/*
 * Decides what the payment splash screen shows next and then navigates there. fetchSummary works
 * through a fixed order: a payment that is already completed, recording the order as unhandled,
 * the authorization state, and preloading the order, user, settings and payment-method data. It
 * returns a PreloadingResult. handleResult takes that result type and turns each case into a
 * router call: the payment flow, the success screen, the card-details fallback or authorization.
 * The route builders all look up PaymentFeature or AuthorizationFeature in the injected
 * destinations map and pop back to the payment-limits route.
 */
package com.yandex.pay.inapps.presentation.features.splashflow.splash

import analytics.PaymentSignal
import androidx.navigation.NavOptions
import payment.cache.CachedPaymentStore
import com.yandex.pay.inapps.base.api.bolt.PaymentData.PaymentUrlFlowData
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.OrderId
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.FeaturesGraph
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.domain.repositories.paymentresult.IPaymentResultRepository
import com.yandex.pay.inapps.domain.usecases.paymentdetails.SuccessPaymentDetailsResponse
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.auth.api.model.AuthorizationFlowEvent
import com.yandex.pay.inapps.presentation.features.splashflow.splash.model.PreloadingResult
import com.yandex.pay.inapps.presentation.navigation.api.AuthorizationFeature
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import factories.OrderDetailsRepository
import finish.FinishHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import mappers.PaymentResultMapper
import app.factory.viewmodel.MetricaReporter2
import oauth.OAuthToken
import oauth.of
import app.payment.methods.PaymentMethodsViewModel
import v4.PrepaymentRequest
import app.resourceids.AttrIds
import app.settings2.SettingsLoader
import splash.SplashViewModel2
import app.factory.auth.PaymentDetailsUseCase
import app.factory.auth.PaymentSuccessCheckUseCase
import app.di.storage.FetchUserDetailsUseCase
import util.awaitOrNull
import util.awaitOrThrow

internal class SplashViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    private val authFacade: IAuthFacade,
    private val authFeature: AuthFeature,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
    private val finishPaymentHandler: FinishHandler,
    private val getSuccessPaymentDetailsUseCase: PaymentDetailsUseCase,
    private val isPaymentCompletedUseCase: PaymentSuccessCheckUseCase,
    private val metrica: MetricaReporter2,
    private val orderDetailsRepository: OrderDetailsRepository,
    private val paymentUrlFlowData: PaymentUrlFlowData,
    private val paymentResultRepository: IPaymentResultRepository,
    private val unhandledPaymentsPrefs: CachedPaymentStore,
    private val userDetailsRepository: FetchUserDetailsUseCase,
    private val userPaymentMethodsRepository: PaymentMethodsViewModel,
    private val userSettingsRepository: SettingsLoader,
) : SplashViewModel2<PreloadingResult>(storeConfig, router) {

    /**
     * Reports the cancellation before finishing, so the event is sent while the flow is still
     * alive.
     */
    override fun goBack() {
        metrica.reportEvent(PaymentSignal.CancelLoadPaymentForm)
        finishPaymentHandler.finish()
    }

    /**
     * Every PreloadingResult case leads to a navigation call. Failure is also reported as an error
     * event, and Retry waits for loading to finish before it opens authorization.
     */
    override suspend fun handleResult(result: PreloadingResult) {
        when (result) {
            is PreloadingResult.AlreadyPaid -> handlePreloadingSuccess(result)
            is PreloadingResult.Proceed -> navigateToPayment()
            is PreloadingResult.Failure -> {
                metrica.reportEvent(PaymentSignal.ErrorLoadPaymentForm)
                navigateToPaymentFallback()
            }
            PreloadingResult.Retry -> navigateToAuthorization()
        }
    }

    override suspend fun fetchSummary(): PreloadingResult = coroutineScope {
        // A completed payment returns early, so it skips saving the unhandled payment, the
        // authorization check and all preloading.
        if (isPaymentCompletedUseCase.execute(paymentUrlFlowData.paymentUrl)) {
            return@coroutineScope fetchSuccessPaymentDetails()
        }

        // This runs before the authorization check, so the order is recorded even when the user is
        // not signed in.
        saveUnhandledPayment(paymentUrlFlowData.paymentUrl)

        // Copied into a local because a custom getter cannot be smart-cast. The copy lets the else
        // branch pass it as a non-null String and reads the auth state only once.
        val authToken = authToken
        metrica.reportEvent(PaymentSignal.AuthorizationChecked(authToken != null))
        val error = if (authToken == null) {
            // An unauthorized user whose order allows at least one payment method goes straight to
            // payment without preloading any user data.
            if (hasPaymentMethods(paymentUrlFlowData)) {
                return@coroutineScope PreloadingResult.Proceed
            }

            // Suspends until the auth feature emits its first event. Any event other than
            // Succeeded yields Retry.
            val flowEvent = authFeature.events.first()
            when (flowEvent) {
                is AuthorizationFlowEvent.Succeeded -> preloadPaymentData(flowEvent.authToken.value, paymentUrlFlowData)
                else -> return@coroutineScope PreloadingResult.Retry
            }
        } else {
            preloadPaymentData(authToken, paymentUrlFlowData)
        }

        // A non-null error means one of the four preloads threw. The Throwable is already
        // reported, so only a generic Failure is returned.
        if (error != null) {
            return@coroutineScope PreloadingResult.Failure("Loading data failed")
        }

        metrica.reportEvent(PaymentSignal.LoadPaymentForm)
        PreloadingResult.Proceed
    }

    private suspend fun preloadPaymentData(
        authToken: String,
        paymentUrlFlowData: PaymentUrlFlowData,
    ): Throwable? {
        // The loads run one after another, and the first one that throws skips the rest. On
        // success the function returns null.
        return try {
            orderDetailsRepository.getData(
                PrepaymentRequest(paymentUrlFlowData.paymentUrl, OAuthToken.of(authToken)),
            ).awaitOrThrow()
            userDetailsRepository.getData(OAuthToken.of(authToken)).awaitOrThrow()
            userSettingsRepository.getData(OAuthToken.of(authToken)).awaitOrThrow()
            userPaymentMethodsRepository.getData(OAuthToken.of(authToken)).awaitOrThrow()
            null
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            metrica.reportException(error)
            error
        }
    }

    /**
     * Reports the event before the details request, so it is logged even if the use case throws.
     */
    private suspend fun fetchSuccessPaymentDetails(): PreloadingResult.AlreadyPaid {
        metrica.reportEvent(PaymentSignal.LoadSuccessPaymentData)

        return PreloadingResult.AlreadyPaid(
            getSuccessPaymentDetailsUseCase.execute(paymentUrlFlowData.paymentUrl),
        )
    }

    private suspend fun navigateToAuthorization() {
        // Suspend until the state flow emits true
        loadingState.first { state -> state }
        // The cast throws if the destinations map has no entry for AuthorizationFeature.
        val feature = destinations[AuthorizationFeature::class.java] as AuthorizationFeature

        // restartFlow with popUpTo on the payment-limits route (inclusive) clears that route from
        // the back stack as the new flow starts.
        router.restartFlow(
            routeData = feature.createFeatureRoute().copy(navOptions = buildPaymentNavOptions()),
        )
    }

    private fun navigateToPayment() {
        val paymentFeature = destinations[PaymentFeature::class.java] as PaymentFeature

        // Uses the same back-stack options as authorization, so payment-limits ends up as a fresh
        // entry.
        router.restartFlow(
            routeData = paymentFeature.paymentLimits().copy(navOptions = buildPaymentNavOptions()),
        )
    }

    /**
     * Only a Success response opens the success screen. EmptyPaymentDetails falls back to the
     * card-details form, the same one a load failure uses.
     */
    private fun handlePreloadingSuccess(result: PreloadingResult.AlreadyPaid) {
        when (val paymentDetails = result.successPaymentDetails) {
            is SuccessPaymentDetailsResponse.Success -> {
                metrica.reportEvent(PaymentSignal.OpenSuccessPaymentScreen)
                val successData = PaymentResultMapper.toSuccessData(paymentDetails)
                // Stored as the transaction's success is, for the success screen's close to deliver.
                paymentResultRepository.set(YPayResult.Success(OrderId(successData.orderId.value), successData.metadata))
                val paymentFeature = destinations[PaymentFeature::class.java] as PaymentFeature

                // newRootChain, unlike restartFlow in the other routes, puts the success screen at
                // the root.
                router.newRootChain(routeData = paymentFeature.paymentResultSuccess(successData))
            }
            is SuccessPaymentDetailsResponse.EmptyPaymentDetails -> {
                metrica.reportEvent(PaymentSignal.FailedOpenSuccessPaymentScreen)
                navigateToPaymentFallback()
            }
        }
    }

    /**
     * Uses navigateTo instead of restartFlow. It builds the same animation and popUpTo options as
     * buildPaymentNavOptions inline, with the route taken from this same feature instance.
     */
    private fun navigateToPaymentFallback() {
        val paymentFeature = destinations[PaymentFeature::class.java] as PaymentFeature

        router.navigateTo(
            routeData = paymentFeature.cardDetails().copy(
                navOptions = NavOptions.Builder()
                    .setEnterAnim(AttrIds.attr7f01004a)
                    .setExitAnim(AttrIds.attr7f01004b)
                    .setPopUpTo(paymentFeature.paymentLimits().route, inclusive = true)
                    .build(),
            )
        )
    }

    /**
     * Requests the order details with no token. A null result returns without saving anything, so
     * a failed lookup stores no entry.
     */
    private suspend fun saveUnhandledPayment(paymentUrl: String) {
        val orderDetails = orderDetailsRepository.getData(
            PrepaymentRequest(paymentUrl, null),
        ).awaitOrNull() ?: return

        // Stored under the payment URL, with the order id as the value.
        unhandledPaymentsPrefs.savePayment(paymentUrl, orderDetails.orderId.value)
    }

    /**
     * Shared by navigateToPayment and navigateToAuthorization so both animate the same way and
     * drop the payment-limits route.
     */
    private fun buildPaymentNavOptions(): NavOptions {
        return NavOptions.Builder()
            .setEnterAnim(AttrIds.attr7f01004a)
            .setExitAnim(AttrIds.attr7f01004b)
            .setPopUpTo(
                route = (destinations[PaymentFeature::class.java] as PaymentFeature).paymentLimits().route,
                inclusive = true,
            )
            .build()
    }

    /**
     * Calls the auth facade on every read, so it returns the current state rather than a cached
     * token.
     */
    private val authToken: String?
        get() = when (val authState = authFacade.getAuthorizationState()) {
            is AuthorizationState.Authorized -> authState.token.value
            AuthorizationState.Unauthorized -> null
        }

    private suspend fun hasPaymentMethods(paymentUrlFlowData: PaymentUrlFlowData): Boolean {
        val orderDetails =
            orderDetailsRepository.getData(PrepaymentRequest(paymentUrlFlowData.paymentUrl, null)).awaitOrNull()

        // Comparing with false makes both a null order and a null list give false. For example, an
        // empty list gives isEmpty true, so the result is false, and a list of two methods gives
        // true.
        return orderDetails?.allowedPaymentMethods?.isEmpty() == false
    }

    companion object

    /**
     * The view model needs no assisted arguments, so the empty-args factory is enough.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<SplashViewModel>
}
