package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

internal class CaptchaViewModel private constructor(
    securityCheckUrl: Url,
    serviceLocator: PayServiceContainer,
) : ViewModel() {

    /**
     * Throws RuStorePayClientNotCreated when PayServiceContainer has no instance, so this view
     * model can only be created after the client is initialized.
     */
    constructor(securityCheckUrl: Url) : this(
        securityCheckUrl,
        PayServiceContainer.instance
            ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                "To get an instance of the RuStorePayClient, you must first initialize it"
            ),
    )

    private val purchaseResultHolder: PurchaseResultPresenter
    private val purchaseState: ProductPurchaseRepository
    private val errorReporter: Logger
    val navigator: PayNavigator
    private val analytics: AnalyticsDependencies2
    val state: Subject<SecurityCheckState>

    init {
        purchaseResultHolder = serviceLocator.purchaseResultPresenter
        purchaseState = serviceLocator.productPurchaseRepository
        errorReporter = serviceLocator.logger
        navigator = serviceLocator.navigator
        analytics = serviceLocator.analytics
        // State is seeded with the check's URL, so subscribers get it right away without waiting
        // for an emission.
        state = MutableStateSubject(SecurityCheckState(securityCheckUrl)).asSubject()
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
        errorReporter.logError(exception)

        // With no cached purchase, every id in the failure is null, but the exception is
        // still carried.
        val paymentState = purchaseState.cachedDataSource.productPurchase
        val purchaseResult = PurchaseResult.Outcome.Failed(
            orderId = null,
            purchaseId = paymentState?.purchaseId,
            productId = null,
            invoiceId = paymentState?.invoiceId,
            quantity = null,
            purchaseType = paymentState?.purchaseType,
            isSandbox = null,
            productType = null,
            cause = exception,
        )
        paymentState?.purchaseId?.let { purchaseResultHolder.publish(it, purchaseResult) }
        navigator.close()
    }

    /** The page passed the check (the server knows it): back to the sheet, where paying goes on. */
    fun handleSuccessPassing() {
        analytics.analyticsSender.send(
            "paySheetCaptcha.result",
            analytics.generalAnalyticsParametersFactory.create() + ("captcha_result" to "1"),
        )
        navigator.back()
    }

    /** The user closed the check: back to the sheet. */
    fun close() {
        navigator.back()
    }

    /** The page could not run the check: the purchase fails with its message. */
    fun handleWebError(message: String) {
        reportError(RuStorePaymentException.RuStorePaymentCommonException(message))
    }
}
