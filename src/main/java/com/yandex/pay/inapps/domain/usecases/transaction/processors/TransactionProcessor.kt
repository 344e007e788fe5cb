package com.yandex.pay.inapps.domain.usecases.transaction.processors

import app.bank.DiscountModels
import app.cashback.CashbackBatchUseCase
import app.contact.BillingEmailBridge
import app.contact.ContactType
import app.mappers.toPaymentResultSuccessData
import v4.Order
import app.plan.PlanChange
import app.resources.R
import app.results.BrowserData
import app.results.PaymentError
import app.user.details.GetBillingEmailUseCase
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
import sbp.token.BankLogo
import sbp.token.SbpTokenRequest

public abstract class TransactionProcessor(
    private val config: BaseConfig,
    private val getCashbackUseCase: CashbackBatchUseCase,
    private val authFacade: IAuthFacade,
    private val getBillingEmailUseCase: GetBillingEmailUseCase
) {

    public val defaultSettings: BrowserData = BrowserData(
        screenWidth = 1000,
        screenHeight = 1000,
        screenColorDepth = 1000,
        screenParameters = 1000,
        timeZone = -180,
        timeZoneOffset = 30,
        language = "ru",
        isJavaEnabled = false
    )

    protected suspend fun createTransactionState(
        error: PaymentError,
        it: Order,
        paymentMethod: UserPaymentMethod,
        plusPlan: PlanChange?,
        paymentOptions: PaymentInteractor.PaymentOptions?,
    ): TransactionState {
        return TransactionState.Error(
            error,
            TransactionState.TransactionData(
                currencyCode = it.currencyCode,
                orderId = it.orderId,
                orderDetails = it.cart,
                merchantData = config.merchantData,
                trustData = it.trustData,
                paymentMethod = paymentMethod,
                cashbackBalance = getCashbackUseCase.execute(
                    paymentMethod,
                ),
                plusPlan = plusPlan,
                splitDiscount = it.discount?.discountData?.splitDiscount,
                forceAcceptTos = it.forceAcceptTos,
                paymentOptionsEnabled = paymentOptions?.isEnabled
            )
        )
    }

    protected suspend fun createSuccessState(
        it: Order,
        paymentMethod: UserPaymentMethod,
        plusPlan: PlanChange?,
        paymentOptions: PaymentInteractor.PaymentOptions?,
    ): TransactionState {
        return TransactionState.Success(
            TransactionState.TransactionData(
                currencyCode = it.currencyCode,
                orderId = it.orderId,
                orderDetails = it.cart,
                merchantData = config.merchantData,
                trustData = it.trustData,
                paymentMethod = paymentMethod,
                cashbackBalance = getCashbackUseCase.execute(paymentMethod),
                plusPlan = plusPlan,
                splitDiscount = it.discount?.discountData?.splitDiscount,
                forceAcceptTos = it.forceAcceptTos,
                paymentOptionsEnabled = paymentOptions?.isEnabled
            ).toPaymentResultSuccessData()
        )
    }

    protected fun createDefaultState(): TransactionState.Loading {
        return TransactionState.Loading(
            title = R.string.payments_processing_title,
            subtitle = R.string.payments_processing_subtitle,
            needPause = true
        )
    }

    protected fun createChallengeState(challengeUrl: String, postMessageJavascriptInterfaces: List<Any>) : TransactionState {
        val authState = authFacade.getAuthorizationState()

        // Authorized users get their session passed to the challenge page as a cookie
        val cookieList = if (authState is AuthorizationState.Authorized) {
            listOf(WebViewCookie(challengeUrl, "Session_id=OAUTH_PREFIX" + authState.token))
        } else emptyList()

        return TransactionState.ThreeDSChallenge(
            url = challengeUrl,
            params = emptyMap(),
            webViewCookieList = cookieList,
            javascriptInterfacesData = postMessageJavascriptInterfaces
        )
    }

    protected fun Order.requiresEmail(): Boolean =
        contactRequirements.contactTypes.contains(ContactType.EMAIL)

    // Falls back to asking the user for an e-mail when the billing one is unknown
    protected suspend fun FlowCollector<TransactionState>.emitEmailState(email: String?): String? {
        val billingEmail = email?.let { OAuthToken(it) }?.let { accountOauthToken -> getBillingEmailUseCase.execute(accountOauthToken) }
        val billingEmailData = BillingEmailBridge()
        return if (billingEmail != null) {
            billingEmail
        } else {
            emit(TransactionState.BillingEmailRequest(data = billingEmailData))
            billingEmailData.billingEmailFlow.first()
        }
    }

    protected fun DiscountModels.mapToRequest(): SbpTokenRequest =
        with(settings) {
            SbpTokenRequest(
                SbpTokenRequest.TokenId(""),
                "",
                SbpTokenRequest.MemberId(memberId),
                SbpTokenRequest.BankName(bankNameEn, bankNameRu),
                issuerBank,
                BankLogo(null, this@mapToRequest.bankLogo),
                null,
            )
        }

    public interface ProcessorData

    public companion object {
        protected val NULL_ORDER_DETAILS_MESSAGE: String = "Got null instead of OrderByUrlDetails"
    }
}
