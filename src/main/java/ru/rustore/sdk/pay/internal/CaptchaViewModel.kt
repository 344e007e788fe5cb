package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

internal class CaptchaViewModel private constructor(
    securityCheckUrl: Url,
    serviceLocator: PayServiceLocator,
) : ViewModel() {

    /**
     * Throws RuStorePayClientNotCreated when PayServiceLocatorHolder has no instance, so this view
     * model can only be created after the client is initialized.
     */
    constructor(securityCheckUrl: Url) : this(
        securityCheckUrl,
        PayServiceLocatorHolder.instance
            ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                "To get an instance of the RuStorePayClient, you must first initialize it"
            ),
    )

    private val purchaseResultHolder: PurchaseResultHolder
    private val purchaseState: PaymentStateProvider
    private val errorReporter: PayErrorReporter
    val navigator: PayNavigator
    private val analytics: CaptchaAnalytics
    val state: Subject<CaptchaState>

    init {
        // Dependencies are resolved in this order on purpose: the mapper is obtained before the navigator
        purchaseResultHolder = serviceLocator.purchaseResultHolder
        purchaseState = serviceLocator.paymentStateProvider
        errorReporter = serviceLocator.errorReporter
        val securityCheckUrlMapper = serviceLocator.securityCheckUrlMapper
        navigator = serviceLocator.navigator
        analytics = serviceLocator.captchaAnalytics
        // State is seeded with the mapped URL, so subscribers get it right away without waiting
        // for an emission.
        state = MutableStateSubject(CaptchaState(securityCheckUrlMapper.map(securityCheckUrl))).asSubject()
        // The "loaded" event is sent once for each view model instance, as part of construction.
        analytics.analyticsSender.send(
            "paySheetCaptcha.loaded",
            analytics.generalAnalyticsParametersFactory.create(),
        )
    }

    /**
     * Reports a failed captcha: sends captcha_result "0", logs the exception, then publishes a
     * failure result.
     */
    fun reportError(exception: RuStorePaymentException) {
        val message = exception.message
        val parameters = buildMap {
            putAll(analytics.generalAnalyticsParametersFactory.create())
            put("captcha_result", "0")
            // A null exception message is sent as an empty string.
            put("error_message", message ?: "")
        }
        analytics.analyticsSender.send("paySheetCaptcha.result", parameters)
        errorReporter.logger.logError(exception)

        // With no cached payment state, every id in the failure is null, but the exception is
        // still carried.
        val paymentState = purchaseState.repository.cachedDataSource.paymentState
        val purchaseResult = PurchaseFlowResult.Failure.WithException(
            orderId = paymentState?.orderId,
            purchaseId = paymentState?.purchaseId,
            productId = paymentState?.productId,
            invoiceId = paymentState?.invoiceId,
            quantity = paymentState?.orderQuantity?.quantity,
            purchaseType = paymentState?.purchaseType,
            isSandbox = paymentState?.isSandbox,
            productType = paymentState?.productType,
            throwable = exception,
        )
        purchaseResultHolder.resultPublisher.publish(purchaseResult, false)
    }
}
