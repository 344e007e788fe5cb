/*
 * Builds the transaction states that payment processors emit while a payment runs. Each concrete
 * subclass implements process and calls the protected helpers below. Error and success states both
 * go through transactionData, which copies order fields, adds merchant data from config and looks
 * up cashback for the chosen payment method. The challenge state carries a session cookie only
 * when the auth facade reports an authorized user. emitEmailState suspends the collector until an
 * e-mail is known, taken either from the billing e-mail use case or from the user's answer to a
 * BillingEmailRequest.
 */
package com.yandex.pay.inapps.domain.usecases.transaction.processors

import app.cashback.CashbackBatchUseCase
import app.contact.BillingEmailBridge
import app.contact.ContactType
import app.mappers.toPaymentResultSuccessData
import v4.Order
import plans.PlanChange
import resources.StringRes
import app.results.BrowserData
import app.results.PaymentError
import app.user.details.GetBillingEmailUseCase
import cashback.CashbackBatchEntry
import app.webview.WebViewCookie
import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import oauth.OAuthToken

/**
 * T fixes the input type that a subclass's process receives; the private dependencies are
 * reachable only through the shared helpers below.
 */
internal abstract class TransactionProcessor<T : TransactionProcessor.ProcessorData>(
    private val config: BaseConfig,
    private val getCashbackUseCase: CashbackBatchUseCase,
    private val authFacade: IAuthFacade,
    private val getBillingEmailUseCase: GetBillingEmailUseCase
) {

    /**
     * Fixed browser values that are not read from the device, so every instance holds the same
     * numbers.
     */
    public val defaultSettings: BrowserData = BrowserData(
        screenWidth = 1000,
        screenHeight = 1000,
        windowWidth = 1000,
        windowHeight = 1000,
        timezone = -180,
        screenColorDepth = 30,
        language = "ru",
        javaEnabled = false
    )

    /** Starts a payment for the order behind [paymentUrl] and emits its states to [flowStateCollector]. */
    abstract suspend fun process(
        flowStateCollector: FlowCollector<TransactionState>,
        paymentUrl: String,
        data: T,
        plusTrial: PaymentInteractor.PlusTrial?,
    )

    /**
     * The error state still carries full transaction data, so building it needs the same
     * suspending cashback lookup as success.
     */
    protected suspend fun createTransactionState(
        error: PaymentError,
        it: Order,
        paymentMethod: UserPaymentMethod?,
        plusPlan: PlanChange?,
        plusTrial: PaymentInteractor.PlusTrial?,
    ): TransactionState {
        return TransactionState.Error(
            error,
            transactionData(it, paymentMethod, plusPlan, plusTrial)
        )
    }

    /**
     * Cashback is requested only when a payment method is given and is null otherwise.
     * splitDiscount is null when the order has no discounts or discount methods, and
     * isToggleEnable is null when there is no trial.
     */
    private suspend fun transactionData(
        it: Order,
        paymentMethod: UserPaymentMethod?,
        plusPlan: PlanChange?,
        plusTrial: PaymentInteractor.PlusTrial?,
    ) = TransactionState.TransactionData(
        currencyCode = it.currency,
        orderId = it.orderId,
        cart = it.cart,
        merchantData = config.merchantData,
        metadata = it.metadata,
        userPaymentMethod = paymentMethod,
        cashback = paymentMethod?.let { method -> getCashbackUseCase.execute(method) } as CashbackBatchEntry?,
        splitPlan = plusPlan,
        splitDiscount = it.discounts?.discountMethods?.splitDiscount,
        isPrepayment = it.isPrepayment,
        isToggleEnable = plusTrial?.isToggleAccepted
    )

    /**
     * Maps the same transaction data that the error state uses into the success payload.
     */
    protected suspend fun createSuccessState(
        it: Order,
        paymentMethod: UserPaymentMethod?,
        plusPlan: PlanChange?,
        plusTrial: PaymentInteractor.PlusTrial?,
    ): TransactionState {
        return TransactionState.Success(
            transactionData(it, paymentMethod, plusPlan, plusTrial).toPaymentResultSuccessData()
        )
    }

    /**
     * Generic loading screen with the default texts, with back navigation left enabled.
     */
    protected fun createDefaultState(): TransactionState.Loading {
        return TransactionState.Loading(
            titleTextId = StringRes.defaultLoadingTitle,
            subTitleTextId = StringRes.defaultLoadingSubtitle,
            isBackButtonEnabled = true
        )
    }

    protected fun createChallengeState(challengeUrl: String, postMessageJavascriptInterfaces: List<String>) : TransactionState {
        val authState = authFacade.getAuthorizationState()

        // Authorized users get their session passed to the challenge page as a cookie
        val cookieList = if (authState is AuthorizationState.Authorized) {
            // The token value is appended to a fixed prefix to form the cookie. Unauthorized users
            // get an empty cookie list, and headers are always empty.
            listOf(WebViewCookie(challengeUrl, "Session_id=OAUTH_PREFIX" + authState.token.value).value)
        } else emptyList()

        return TransactionState.ThreeDSChallenge(
            challengeUrl = challengeUrl,
            headers = emptyMap(),
            cookies = cookieList,
            postMessageJavascriptInterfaces = postMessageJavascriptInterfaces
        )
    }

    /**
     * True only when the order's billing fields include e-mail.
     */
    protected fun Order.requiresEmail(): Boolean =
        requiredFields.billingFields.contains(ContactType.EMAIL)

    // Falls back to asking the user for an e-mail when the billing one is unknown
    protected suspend fun FlowCollector<TransactionState>.emitEmailState(oAuthToken: OAuthToken?): String? {
        // With a null token no lookup happens, so the user is always asked.
        val billingEmail = oAuthToken?.let { accountOauthToken -> getBillingEmailUseCase.execute(accountOauthToken) }
        val billingEmailData = BillingEmailBridge()
        return if (billingEmail != null) {
            billingEmail
        } else {
            // The request must be emitted before waiting, since the bridge inside it is where the
            // answer arrives. first() then suspends until one e-mail is produced and throws if the
            // flow ends empty.
            emit(TransactionState.BillingEmailRequest(billingEmailBridge = billingEmailData))
            billingEmailData.billingEmailFlow.first()
        }
    }

    /**
     * Marker type that bounds T; each subclass defines what its data carries.
     */
    public interface ProcessorData

    public companion object {
        /**
         * Kept protected in the companion so that subclasses share one message text.
         */
        protected val NULL_ORDER_DETAILS_MESSAGE: String = "Got null instead of OrderByUrlDetails"
    }
}
