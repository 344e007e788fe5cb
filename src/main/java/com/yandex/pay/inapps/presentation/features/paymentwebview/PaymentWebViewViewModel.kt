/*
 * Runs the in-app payment web view and turns what the page reports into a payment result. At
 * construction it reads the remote config and starts the redirect flow. That flow polls a token
 * status, moves the state from Loading through Initializing to Content, and posts a side effect
 * telling the view which parameterised payment URL to load. Page messages arrive through
 * onMessage, and URLs arrive through interceptUrl or open-URL messages. Any URL whose host matches
 * the configured payment URL is parsed into a result, stored in the repository and ends the flow.
 * Three job fields track background coroutines, and cancelJobs clears them on redirect or when the
 * view is destroyed.
 */
package com.yandex.pay.inapps.presentation.features.paymentwebview

import android.net.Uri
import androidx.lifecycle.viewModelScope
import analytics.PaymentSignal
import com.yandex.pay.inapps.SessionConfig
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.core.remoteconfig.RemoteConfig
import com.yandex.pay.inapps.domain.repositories.paymentresult.IPaymentResultRepository
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider
import com.yandex.pay.inapps.presentation.features.paymentwebview.js.AmJavascriptMessage
import dagger.Lazy
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.factory.viewmodel.MetricaReporter2
import mvi.ui.RouterViewModel
import app.paylink.PaymentLinkBuilder
import app.paylink.PaymentResultParser
import paylink.buildForMerchant
import paylink.buildMobSdkPaymentUrl
import finish.FinishHandler
import store.collectIntents
import order.status.OrderInfoPoller
import order.status.TokenStatusPoller
import util.DebugLogger
import app.webview2.WebViewPaymentConfig

internal class PaymentWebViewViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    private val sessionConfig: SessionConfig,
    private val authFeature: AuthFeature,
    private val paymentUrlFlowData: Lazy<PaymentData.PaymentUrlFlowData>,
    private val webViewFacadeProvider: WebViewFacadeProvider,
    private val createRedirectIdUseCase: TokenStatusPoller,
    private val getPaymentUrlMetaInfoUseCase: OrderInfoPoller,
    private val paymentResultRepository: IPaymentResultRepository,
    private val finishPaymentHandler: FinishHandler,
    private val snackbarDataEmitter: SnackbarDataEmitter,
    private val metrica: MetricaReporter2,
    private val remoteConfig: RemoteConfig,
) : RouterViewModel<PaymentWebViewState, PaymentWebViewSideEffect>(
    PaymentWebViewState.Loading, storeConfig, router,
) {
    /**
     * Each of these jobs is cancelled before it is relaunched, so at most one coroutine of each
     * kind is in flight at a time.
     */
    private var metaInfoJob: Job? = null
    private var redirectJob: Job? = null
    private var openUrlJob: Job? = null

    /**
     * Read once per instance, so later remote config changes do not reach this view model.
     */
    private val config = remoteConfig.getConfig()
    /**
     * Property initializers run top to bottom, so this must stay below config, which it reads.
     */
    private val paymentUrlConfig = PaymentUrlBuilder.createPaymentUrlConfig(config, sessionConfig)

    init {
        DebugLogger.debug(TAG, "Initializing with config: $config")
        // The init block runs after both properties above are set, because startRedirectFlow needs
        // config and the url config.
        startRedirectFlow()
    }

    private fun onReady(message: AmJavascriptMessage.Ready) = collectIntents {
        DebugLogger.debug(TAG, "Handle message :: ready (${message.status})")
        metrica.reportEvent(PaymentSignal.FinishLoadWebViewForm(message.status))
    }

    private fun onRelogin() = collectIntents {
        DebugLogger.debug(TAG, "Handle message :: relogin")

        // A repeated relogin message replaces the earlier coroutine rather than running alongside
        // it.
        redirectJob?.cancel()
        redirectJob = viewModelScope.launch {
            metrica.reportEvent(PaymentSignal.ReloginFromWebViewForm)
            authFeature.events
        }
    }

    private fun startRedirectFlow() = collectIntents {
        metrica.reportEvent(PaymentSignal.InitWebViewForm)

        val paymentData = paymentUrlFlowData.get()

        // The poller's result is only logged, and the page is loaded whether it succeeds or fails.
        val result = createRedirectIdUseCase.execute(paymentData.paymentUrl)
        result.onSuccess {
            DebugLogger.debug(TAG, "RedirectID completed successfully")
        }
        result.onFailure { DebugLogger.debug(TAG, "RedirectID failed to complete") }

        reduce { PaymentWebViewState.Initializing }

        val facade = webViewFacadeProvider.getFacade()
        // The bare payment URL is kept next to the parameterised one, so the view gets both.
        val url = paymentData.paymentUrl
        val intent = PaymentUrlBuilder.buildPaymentUrl(config, sessionConfig, paymentData)

        reduce { PaymentWebViewState.Content }
        postSideEffect(
            PaymentWebViewSideEffect.LoadTargetUrl(
                webViewFacade = facade,
                config = config,
                paymentUrl = url,
                paymentUrlWithParameters = intent.url,
                urlWhitelist = emptyMap(),
                redirectSchemes = emptyList(),
            )
        )
    }

    /**
     * Returns true when the URI was consumed as a payment result, which tells callers not to load
     * or open it themselves.
     */
    private fun handleRedirectUri(uri: Uri): Boolean {
        if (uri.isRedirectUri()) {
            // Jobs are cancelled first so that no pending open-URL, relogin or meta-info coroutine
            // can post effects after the payment has finished.
            cancelJobs()

            val result = PaymentResultParser.parse(uri)
            DebugLogger.debug(TAG, "Got redirect result: ${result::class.java.simpleName}")

            paymentResultRepository.set(result)
            finishPaymentHandler.finish()

            return true
        }
        return false
    }

    // A redirect URI is recognised by sharing the host of the configured payment URL.
    private fun Uri.isRedirectUri(): Boolean {
        // Any exception, for example while parsing the configured URL, counts as not a redirect. A
        // URI without a host never matches.
        return runCatching {
            val redirectUrisHost = Uri.parse(paymentUrlConfig.url).host
            host != null && host == redirectUrisHost
        }.getOrDefault(false)
    }

    /**
     * Fields are nulled after cancelling so that a later cancel call is a no-op on finished jobs.
     */
    private fun cancelJobs() {
        metaInfoJob?.cancel()
        metaInfoJob = null

        redirectJob?.cancel()
        redirectJob = null

        openUrlJob?.cancel()
        openUrlJob = null
    }

    private fun onClose() = collectIntents {
        DebugLogger.debug(TAG, "Handle message :: close")
        close()
    }

    /**
     * Unlike the other handlers, this is not wrapped in collectIntents, so the report is made
     * directly on the calling thread.
     */
    private fun onParseError(message: AmJavascriptMessage.Error) {
        DebugLogger.error(TAG, "Failed to parse message :: ${message.reason::class.java.simpleName}")
        metrica.reportMessage("Failed to parse web page message: ${message.reason::class.java.simpleName}")
    }

    private fun onOpenUrl(message: AmJavascriptMessage.OpenUrl) = collectIntents {
        DebugLogger.debug(TAG, "Handle message :: open URL (${message.url})")

        // The redirect check comes first, so a result URL finishes the payment instead of being
        // opened externally.
        val isRedirect = handleRedirectUri(message.url)
        if (isRedirect) return@collectIntents

        openUrlJob?.cancel()
        openUrlJob = viewModelScope.launch {
            metrica.reportEvent(PaymentSignal.OpenUrlFromWebViewForm)
            postSideEffect(PaymentWebViewSideEffect.OpenExternalUrl(url = message.url.toString()))
            // Closes only after the side effect is posted, when the page says its web view is
            // already closed.
            if (message.isWebViewClosed) close()
        }
    }

    /**
     * The Retry message is routed to the relogin handler.
     */
    fun onMessage(message: AmJavascriptMessage) {
        when (message) {
            is AmJavascriptMessage.Dismiss -> onClose()
            is AmJavascriptMessage.Ready -> onReady(message)
            is AmJavascriptMessage.Retry -> onRelogin()
            is AmJavascriptMessage.OpenUrl -> onOpenUrl(message)
            is AmJavascriptMessage.Error -> onParseError(message)
        }
    }

    fun onDestroyed() {
        DebugLogger.debug(TAG, "The view is destroyed")
        cancelJobs()
    }

    /**
     * A failed external open only shows the default snackbar, and the flow keeps running.
     */
    fun onOpenFailed(url: String) {
        DebugLogger.debug(TAG, "Failed to open: $url")
        snackbarDataEmitter.emit(SnackbarEvent.createDefaultShow())
    }

    /**
     * Calls super.goBack because this class's own goBack is overridden to reload the page rather
     * than navigate.
     */
    fun close() {
        finishPaymentHandler.finish()
        super.goBack()
    }

    /**
     * Each call cancels the previous meta-info request, so only the latest paymentUrl is polled.
     * The result is only logged.
     */
    fun loadPaymentMetaInfo(paymentUrl: String) {
        metrica.reportEvent(PaymentSignal.StartLoadWebViewForm)

        metaInfoJob?.cancel()
        metaInfoJob = viewModelScope.launch {
            val result = getPaymentUrlMetaInfoUseCase.execute(paymentUrl)
            result.onSuccess { DebugLogger.debug(TAG, "Got payment meta info with status ${it.orderStatus}") }
            result.onFailure { DebugLogger.debug(TAG, "Failed to get payment meta info") }
        }
    }

    /**
     * The view uses the return value. True means the URL was a result and must not be loaded in
     * the web view.
     */
    fun interceptUrl(url: Uri): Boolean {
        DebugLogger.debug(TAG, "Intercepting URL :: $url")
        return handleRedirectUri(url)
    }

    /**
     * Back navigation reloads the page instead of leaving the screen. Leaving is done only through
     * close.
     */
    override fun goBack() = collectIntents {
        postSideEffect(PaymentWebViewSideEffect.ReloadPage)
    }

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<PaymentWebViewViewModel>

    private companion object PaymentUrlBuilder {
        private const val TAG = "WebViewRedirect"

        private fun buildPaymentUrl(
            webViewConfig: WebViewPaymentConfig,
            sessionConfig: SessionConfig,
            data: PaymentData.PaymentUrlFlowData,
        ): PaymentLinkBuilder.PaymentLinkInfo = buildMobSdkPaymentUrl(sessionConfig.environment) {
            // The link is built from the payment URL plus session, merchant, client, contract
            // version and optional metadata. A null metadata value is passed through as is.
            withLink(data.paymentUrl)
            withSessionId(sessionConfig.sessionId)
            withMerchantId(sessionConfig.merchantId.value)
            withClientId(webViewConfig.webViewClientID)
            withContractVersion(webViewConfig.webViewContractVersion)
            withMetadata(data.metadata?.value)
        }

        /**
         * Built only from the environment and client id, so the host compared in isRedirectUri
         * does not depend on the individual payment link.
         */
        private fun createPaymentUrlConfig(
            webViewConfig: WebViewPaymentConfig,
            sessionConfig: SessionConfig,
        ): PaymentLinkBuilder.PaymentLinkInfo = buildForMerchant(
            sessionConfig.environment,
            webViewConfig.webViewClientID
        )
    }
}
