/*
 * Sets up the payment screen state for the purchase that is currently active and starts paying for
 * it through an existing SBP binding. Construction reads every dependency from the global service
 * locator, fills stateSubject from the active purchase type, marks the shared payment state as in
 * progress and launches the createInvoice request. The parsed and mapped result of that request is
 * delivered on the main dispatcher to a success handler that is given this view model. Any
 * failure, either a missing purchase during init or an error from the request, goes through
 * reportError, which turns the current state into a failed PaymentResult for the result listener.
 * onCleared disposes the request.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

class ActivePurchaseViewModel(
    bindingId: String,
    val purchaseId: PurchaseId,
) : ViewModel() {

    val bindingRepository: BindingRepository
    val paymentRepository: PaymentRepository
    val purchaseRepository: PurchaseRepository
    val resultHandler: PaymentResultHandler
    val logger: Logger

    val stateSubject: MutableStateSubject<ActivePurchaseState>
    val state: Subject<ActivePurchaseState>
    val subscription: Disposable?

    init {
        val locator = ServiceLocatorHolder.instance
            ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                "To get an instance of the RuStorePayClient, you must first initialize it"
            )

        val activePurchaseTypeUseCase = locator.getActivePurchaseTypeUseCase.value
        val applicationPurchaseUseCase = locator.getApplicationPurchaseUseCase.value
        val productPurchaseUseCase = locator.getProductPurchaseUseCase.value
        val sbpBindingInteractor = locator.sbpBindingInteractor.value
        // resultHandler and logger are assigned before the purchase check below because a missing
        // purchase logs and calls reportError while init is still running; the use cases and
        // providers are only needed here and stay local.
        bindingRepository = locator.bindingRepository.value
        paymentRepository = locator.paymentRepository.value
        purchaseRepository = locator.purchaseRepository.value
        resultHandler = locator.paymentResultHandler.value
        logger = locator.logger.value
        val paymentParametersProvider = locator.paymentParametersProvider.value
        val featureConfigProvider = locator.featureConfigProvider.value

        // Starts as Initial and only changes to Application or Product when the matching stored
        // purchase exists; outside code observes it through state.
        stateSubject = MutableStateSubject(ActivePurchaseState.Initial)
        state = stateSubject.asSubject()

        // If the active type is null or its stored purchase is missing, the state stays Initial
        // and reportError yields a Product failure that holds only purchaseId and the exception.
        when (activePurchaseTypeUseCase.repository.dataSource.activePurchaseType) {
            is ActivePurchaseType.Application -> {
                val purchase = applicationPurchaseUseCase.repository.dataSource.purchase
                if (purchase == null) {
                    val exception = RuStorePaymentException.RuStorePayInvalidActivePurchase(
                        "Application purchase is null"
                    )
                    logger.delegate.error(exception)
                    reportError(exception)
                } else {
                    stateSubject.value = ActivePurchaseState.Application(purchase)
                }
            }

            is ActivePurchaseType.Product -> {
                val purchase = productPurchaseUseCase.repository.dataSource.purchase
                if (purchase == null) {
                    val exception = RuStorePaymentException.RuStorePayInvalidActivePurchase(
                        "Product purchase is null"
                    )
                    logger.delegate.error(exception)
                    reportError(exception)
                } else {
                    stateSubject.value = ActivePurchaseState.Product(
                        purchase,
                        paymentParametersProvider.provide(),
                        featureConfigProvider.repository.config.enabled
                    )
                }
            }

            is ActivePurchaseType.UpdateSubscription -> {
                // Update subscription reads the same product purchase store and produces a Product
                // state, but passes false as the last argument instead of the feature config flag.
                val purchase = productPurchaseUseCase.repository.dataSource.purchase
                if (purchase == null) {
                    val exception = RuStorePaymentException.RuStorePayInvalidActivePurchase(
                        "Update subscription purchase is null"
                    )
                    logger.delegate.error(exception)
                    reportError(exception)
                } else {
                    stateSubject.value = ActivePurchaseState.Product(
                        purchase,
                        paymentParametersProvider.provide(),
                        false
                    )
                }
            }

            null -> {
                val exception = RuStorePaymentException.RuStorePayInvalidActivePurchase(
                    "Active purchase is null."
                )
                logger.delegate.error(exception)
                reportError(exception)
            }
        }

        // Example: a Product state whose purchase has invoiceId set yields that id and the event
        // below is emitted; an Initial state yields null and no event is sent.
        val invoiceId = when (val currentState = stateSubject.value) {
            is ActivePurchaseState.Initial -> null
            is ActivePurchaseState.Application -> currentState.purchase.invoiceId
            is ActivePurchaseState.Product -> currentState.purchase.invoiceId
        }

        sbpBindingInteractor.paymentStateHolder.state = PaymentState.InProgress
        // The event is only sent when the active purchase already has an invoice
        if (invoiceId != null) {
            val event = PaymentEvent.PurchaseInvoice(purchaseId, invoiceId)
            sbpBindingInteractor.eventTracker.eventBus.events.emit(event)
        }

        val invoiceRepository = sbpBindingInteractor.invoiceRepository
        val invoiceDataSource = invoiceRepository.dataSource
        val invoiceApi = invoiceDataSource.api

        // The request uses payment type SBP_BINDING and runs response parsing, response mapping,
        // invoice mapping and payment result mapping in that order before switching to the main
        // dispatcher; any error from the chain reaches reportError.
        subscription = invoiceApi
            .createInvoice(
                bindingId = bindingId,
                paymentType = "SBP_BINDING",
                purchaseId = purchaseId,
            )
            .flatMap(InvoiceResponseParsing(invoiceApi.responseParser))
            .map(InvoiceResponseMapping(invoiceDataSource))
            .map(InvoiceMapping(invoiceRepository.invoiceMapper))
            .map(BindingPaymentResultMapping(purchaseId, sbpBindingInteractor))
            .observeOn(Dispatchers.main)
            .subscribe(
                onSuccess = BindingPaymentSuccessHandler(this),
                onError = ::reportError
            )
    }

    /**
     * Builds the failure from whatever stateSubject holds when the error arrives. Application
     * gives an Application failure with the purchase's ids and type, Product gives a Product
     * failure from its purchase, and Initial gives a Product failure with no purchase data. The
     * listener receives it with false as the second argument.
     */
    fun reportError(throwable: Throwable) {
        val state: PaymentResult =
            when (val currentPaymentState = stateSubject.value) {
                is ActivePurchaseState.Initial -> buildFailure(
                    paymentOptions = null,
                    throwable = throwable,
                )

                is ActivePurchaseState.Application -> PaymentResult.Application.Failure(
                    purchaseId = currentPaymentState.purchase.purchaseId,
                    invoiceId = currentPaymentState.purchase.invoiceId,
                    purchaseType = currentPaymentState.purchase.purchaseType,
                    throwable = throwable,
                )

                is ActivePurchaseState.Product -> buildFailure(
                    paymentOptions = currentPaymentState.purchase,
                    throwable = throwable,
                )
            }

        resultHandler.listener.onResult(state, false)
    }

    /**
     * Disposes the invoice request subscription before the base cleanup; the safe call covers the
     * nullable declared type.
     */
    public override fun onCleared() {
        subscription?.dispose()
        super.onCleared()
    }

    /**
     * Copies the purchase fields when paymentOptions is given. With null, every field except
     * throwable is null and purchaseId falls back to the view model's own purchaseId, which is
     * also used when the options carry a null id.
     */
    fun buildFailure(
        paymentOptions: PaymentOptions?,
        throwable: Throwable,
    ): PaymentResult.Product.Failure {
        return PaymentResult.Product.Failure(
            purchaseId = paymentOptions?.purchaseId ?: purchaseId,
            invoiceId = paymentOptions?.invoiceId,
            orderId = paymentOptions?.orderId,
            quantity = paymentOptions?.productQuantity?.quantity,
            productId = paymentOptions?.productId,
            purchaseType = paymentOptions?.purchaseType,
            productType = paymentOptions?.productType,
            isOneStepPaymentUsed = paymentOptions?.isOneStepPaymentUsed,
            throwable = throwable,
        )
    }
}
