/*
 * Drives the in-app payment sheet: it keeps an InappsPaymentState store, runs user actions as
 * intents, and sends a LaunchPaymentFlow side effect when the user pays. At construction it starts
 * collecting both the auth state and the payment interactor's transaction state, each through a
 * collector object that gets this view model and the intent context. Carousel picks, bank picks
 * and billing email results are handed to small handler objects run inside collectIntents, while
 * the cart and legal links go through the router with features looked up in the destinations map.
 * Carousel and title helpers build display state from the merchant's allowed methods and the
 * user's saved methods.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import android.content.Context
import analytics.PaymentSignal
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.base.data.repositories.banks.AvailablePaymentsBanksRepository
import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartArgs
import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartItem
import com.yandex.pay.inapps.base.presentation.features.cart.api.models.Quantity
import com.yandex.pay.inapps.base.presentation.features.payment.billingcontacts.BillingEmailResult
import com.yandex.pay.inapps.base.presentation.features.payment.sbp.SelectedBankIdResult
import com.yandex.pay.inapps.base.presentation.navigation.api.CartFeature
import com.yandex.pay.inapps.base.presentation.navigation.api.ExternalLinkFeature
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.finances.FinancialAmount
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodCarouselView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.Background
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import app.settings.CurrencyCode
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import factories.OrderDetailsRepository
import finish.FinishHandler
import app.resourceids.IconIds
import app.settings.AppSettings
import app.util.toLanguage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import localization.CoreStrings
import localization.Language
import app.factory.viewmodel.MetricaReporter2
import oauth.OAuthToken
import v4.PrepaymentRequest
import app.payment.methods.PaymentMethodsViewModel
import merchant.MerchantInfo
import payment.state.InappsPaymentState
import app.payment.SelectDefaultCardFromSheetUseCase
import app.payment.SelectDefaultCardUseCase
import app.di.storage.FetchUserDetailsUseCase
import app.di.storage.PopupHintCache
import store.IntentContext
import store.collectIntents
import store.emitState
import ui.utils.getLocale
import ui.utils.getThemeDrawable
import app.usecase5.BackendUseCaseWrapperThree
import app.settings2.SettingsLoader
import util.addIfNotNull
import util.awaitOrNull
import vm.StoreViewModel

/**
 * Built through the assisted Factory below; every dependency comes from the graph, so the factory
 * takes no runtime arguments.
 */
internal class InappsPaymentViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    private val authFeature: AuthFeature,
    val metrica: MetricaReporter2,
    val userDetailsRepository: FetchUserDetailsUseCase,
    val orderDetailsRepository: OrderDetailsRepository,
    val userPaymentMethodsRepository: PaymentMethodsViewModel,
    val userSettingsRepository: SettingsLoader,
    val iAuthFacade: IAuthFacade,
    val paymentUrlFlowData: PaymentData.PaymentUrlFlowData,
    val selectCardUseCase: SelectDefaultCardUseCase,
    val selectSbpTokenUseCase: SelectDefaultCardFromSheetUseCase,
    val paymentInteractor: PaymentInteractor,
    val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
    val availablePaymentsBanksRepository: AvailablePaymentsBanksRepository,
    val snackbarDataEmitter: SnackbarDataEmitter,
    private val finishPaymentHandler: FinishHandler,
    val applicationContext: Context,
    val popupLoginHintCache: PopupHintCache,
    val updateUserSettingsUseCase: BackendUseCaseWrapperThree
) : StoreViewModel<InappsPaymentState, InappsPaymentSideEffect>(
    storeConfig = storeConfig,
    router = router,
    state = InappsPaymentState.createDefault(),
    metricaReporter = metrica,
    authFeature = authFeature
) {

    var paymentJob: Job? = null

    /**
     * Public getter over the router held by the base StoreViewModel, for code that only has a
     * reference to this view model.
     */
    val modelRouter get() = router

    /**
     * Both observers start at construction, so auth and transaction updates reach the state before
     * any user action is handled.
     */
    init {
        observeSideEffects()
        observePaymentResults()
    }

    private fun observeSideEffects() {
        collectIntents {
            // Each emitted auth state goes to a fresh AuthorizationStateCollector bound to this
            // view model and the current intent context; refreshUserDetails feeds the same
            // collector a single snapshot.
            iAuthFacade.getStateFlow().collect(AuthorizationStateCollector(this@InappsPaymentViewModel, this))
        }
    }

    private fun observePaymentResults() {
        collectIntents {
            // Transaction states from the interactor are handled by TransactionStateCollector,
            // which gets the same view model and intent context pair.
            paymentInteractor.paymentState.collect(TransactionStateCollector(this@InappsPaymentViewModel, this))
        }
    }

    fun onBillingEmailResult(result: BillingEmailResult?) {
        // The handler's invoke is run as the intent body, so a null result is passed on as is and
        // handled there.
        collectIntents(BillingEmailResultHandler(result, this)::invoke)
    }

    fun openCart() {
        collectIntents {
            // The token is optional: without a signed-in user the request carries only the payment
            // URL. awaitOrNull turns a failed load into null, which is reported further down
            // instead of opening the cart.
            val orderDetails = orderDetailsRepository.getData(
                PrepaymentRequest(
                    paymentUrl = paymentUrlFlowData.paymentUrl,
                    oAuthToken = iAuthFacade.getToken()?.let(::OAuthToken)
                )
            ).awaitOrNull()
            if (orderDetails != null) {
                // The destinations map must hold a CartFeature under its class key; otherwise the
                // cast fails at this point.
                router.navigateTo(
                    (destinations[CartFeature::class.java] as CartFeature).cartRoute(
                        CartArgs(
                            totalAmount = orderDetails.cart.total,
                            currencyCode = orderDetails.currency,
                            items = orderDetails.cart.items.map {
                                // Each order line becomes a cart item priced in the order's
                                // currency, named by its title or, when the title is null, by its
                                // product id.
                                CartItem.Item(
                                    name = it.title ?: it.productId,
                                    itemAmount = it.total,
                                    itemCurrencyCode = orderDetails.currency,
                                    itemQuantity = Quantity(it.quantity.count)
                                )
                            }
                        )
                    )
                )
            } else {
                metrica.reportMessage("NullOrderDetailsWhenOpenCart")
            }
        }
    }

    /**
     * Picks one of two fixed legal pages by the flag and opens it through the ExternalLinkFeature
     * found in destinations, which must be present for the cast to succeed.
     */
    fun openLegalLink(isRu: Boolean) {
        val path = if (isRu) {
            "https://legal.example/ext_app_paysdk/ru/"
        } else {
            "https://legal.example/inapp_b2c/"
        }
        router.navigateTo((destinations[ExternalLinkFeature::class.java] as ExternalLinkFeature).externalLinkRoute(path))
    }

    fun onCarouselItemSelected(item: CarouselItem) {
        collectIntents(CarouselItemHandler(item, this)::invoke)
    }

    fun onBankSelected(selectedBankIdResult: SelectedBankIdResult) {
        collectIntents(BankSelectedAction(selectedBankIdResult, this)::invoke)
    }

    fun checkAndShowPopupHint() {
        collectIntents {
            // Only acts while the agreement with the offer is still required; the state is reset
            // and the cache is told the hint has been shown.
            if (state.isAgreementWithOfferRequired) {
                emitState(ResetStateReducer)
                popupLoginHintCache.write(true)
            }
        }
    }

    fun launchPayment() {
        collectIntents {
            // Token lookup happens first because saved cards and saved SBP tokens can only be
            // resolved for a signed-in user.
            val token = iAuthFacade.getToken()?.let(::OAuthToken)
            // Every branch yields either a method for the interactor or null; for example, a saved
            // card picked with no token gives null, while the add-card item picked with no token
            // gives EmptyCard.
            val paymentMethod = when (val selectedItem = state.userPaymentMethodsCarouselState.selectedItem) {
                is CarouselItem.PaymentMethod.UserSbpToken -> if (token == null) {
                    null
                } else {
                    resolveSbpMethod(token, selectedItem)
                }
                CarouselItem.EmptyItem -> {
                    metrica.reportMessage("login item carousel item selection with payment launching")
                    null
                }
                is CarouselItem.PaymentMethod.Card -> if (token == null) {
                    null
                } else {
                    resolveCardMethod(
                        token,
                        selectedItem
                    )
                }
                // Adding a new card or SBP token works without a token too: with one it is an
                // authorized new method, without one it falls back to the empty variant.
                CarouselItem.PaymentMethod.AddCardItem -> token?.let {
                    PaymentInteractor.Method.Card.AuthorizedNewCard(it)
                } ?: PaymentInteractor.Method.Card.EmptyCard
                CarouselItem.PaymentMethod.SbpItem -> token?.let {
                    PaymentInteractor.Method.Sbp.AuthorizedNewSbpToken(oAuthToken = it)
                } ?: PaymentInteractor.Method.Sbp.EmptySbpToken
                null -> {
                    metrica.reportMessage("null carousel item selection with payment launching")
                    null
                }
            }
            // Any null result, whatever the branch, gets the same report and a default snackbar,
            // and no payment flow starts.
            if (paymentMethod == null) {
                metrica.reportMessage("Incorrect payment method in PaymentFragment")
                snackbarDataEmitter.emit(SnackbarEvent.createDefaultShow())
            } else {
                // The payment URL from the flow data goes with the chosen method so the payment
                // screen can start the transaction.
                sendSideEffect(
                    InappsPaymentSideEffect.LaunchPaymentFlow(
                        paymentMethod,
                        paymentUrlFlowData.paymentUrl
                    )
                )
            }
        }
    }

    /**
     * Closing the sheet always counts as a cancellation: the event is reported before the result
     * is handed to the finish handler.
     */
    override fun onClose() {
        metrica.reportEvent(PaymentSignal.CancelPaymentForm)
        finishPaymentHandler.finishWithResult(YPayResult.Cancelled)
    }

    /**
     * Reading the login feature's events opens the login screen; the outcome reaches the sheet
     * through the auth state collector.
     */
    override fun startAuthorization(source: String) {
        collectIntents { authFeature.events.first() }
    }

    /**
     * Pushes the current authorization state once through the same collector that handles the live
     * auth flow, so the user details are rebuilt on demand.
     */
    suspend fun refreshUserDetails(state: IntentContext<InappsPaymentState, InappsPaymentSideEffect>) {
        AuthorizationStateCollector(this, state).emit(iAuthFacade.getAuthorizationState())
    }

    /**
     * Reloads the user's payment methods and checks that the picked card still exists; if the load
     * fails, the card list is empty and the pick is reported as unknown.
     */
    private suspend fun resolveCardMethod(
        token: OAuthToken,
        method: CarouselItem.PaymentMethod.Card
    ): PaymentInteractor.Method.Card? {
        val userPaymentMethods =
            userPaymentMethodsRepository.getData(token).awaitOrNull()
        val cards = userPaymentMethods?.userCards ?: emptyList()
        return when (method) {
            is CarouselItem.PaymentMethod.Card.PayCard -> {
                val payCard = userPaymentMethods?.payCard
                if (payCard == null) {
                    metrica.reportMessage("unknown PAY card with paycard carousel item selection")
                    null
                } else {
                    PaymentInteractor.Method.Card.AuthorizedCard(payCard.id.value, token)
                }
            }
            is CarouselItem.PaymentMethod.Card.UserCard -> {
                // A saved card matches when its id value equals the carousel item's id; the first
                // match wins.
                val card = cards.firstOrNull { it.id.value == method.id }
                if (card == null) {
                    metrica.reportMessage("unknown card with card carousel item selection")
                    null
                } else {
                    PaymentInteractor.Method.Card.AuthorizedCard(card.id.value, token)
                }
            }
        }
    }

    /**
     * Unlike the card path, a failed load and a missing token are reported with separate messages,
     * and both return null.
     */
    private suspend fun resolveSbpMethod(
        token: OAuthToken,
        method: CarouselItem.PaymentMethod.UserSbpToken
    ): PaymentInteractor.Method.Sbp? {
        val userPaymentMethods =
            userPaymentMethodsRepository.getData(token).awaitOrNull()

        return if (userPaymentMethods != null) {
            userPaymentMethods.userSbpTokens.firstOrNull { it.id.value == method.id }
                ?.let {
                    PaymentInteractor.Method.Sbp.AuthorizedSbpToken(
                        userSbpTokenId = it.id.value,
                        oAuthToken = token
                    )
                } ?: run {
                metrica.reportMessage("unknown sbp token with sbp carousel item selection")
                null
            }
        } else {
            metrica.reportMessage("null payment methods with sbp carousel item selection")
            null
        }
    }

    private fun hasCardMethods(methods: Set<MerchantInfo>) =
        methods.contains(MerchantInfo.CARD)

    private fun hasSbpMethods(methods: Set<MerchantInfo>) =
        methods.contains(MerchantInfo.SBP)

    private suspend fun IntentContext<InappsPaymentState, InappsPaymentSideEffect>.sendSideEffect(
        init: InappsPaymentSideEffect.LaunchPaymentFlow
    ) {
        postSideEffect(init)
    }

    /**
     * Chooses the sheet title string by whether the user is new.
     */
    fun getTitleText(isNewUser: Boolean) = applicationContext.resources.getText(
        if (isNewUser) {
            CoreStrings.title_new_user
        } else {
            CoreStrings.title_current_user
        }
    )

    /**
     * Formats the amount for the device locale with the currency's enum name as the code, then
     * puts it into the new-user or current-user amount string.
     */
    fun formatTotalAmount(
        amount: FinancialAmount,
        currency: CurrencyCode,
        isNewUser: Boolean
    ) = applicationContext.resources.getString(
        if (isNewUser) {
            CoreStrings.title_amount_new_user
        } else {
            CoreStrings.title_amount_current_user
        },
        amount.formatForLocale(
            locale = applicationContext.getLocale(),
            currencyCode = currency.name
        )
    )

    /**
     * Builds the carousel from the merchant's allowed methods and the user's data. Example:
     * methods {CARD, SBP}, pay card P, cards C1 and C2, SBP token S1 and selectedId C2 give the
     * selection C2 and the items P, C2, S1, C1, SbpItem, AddCardItem. With selectedId null the
     * selection is AddCardItem and the items are P, S1, C1, C2, SbpItem, AddCardItem.
     */
    fun buildCarouselView(
        methods: Set<MerchantInfo>,
        data: PaymentMethodsViewModel.PaymentMethods?,
        selectedId: String?,
        enabled: Boolean
    ): PaymentMethodCarouselView.State {
        val userPayCard = data?.payCard
        // The pay card appears only when the merchant accepts cards and the user has one; its
        // background falls back to the default when the theme drawable cannot be resolved.
        val payCard = if (hasCardMethods(methods) && userPayCard != null) {
            CarouselItem.PaymentMethod.Card.PayCard(
                id = userPayCard.id.value,
                cardInfo = applicationContext.getString(
                    CoreStrings.carousel_card_format,
                    userPayCard.cardNetwork.name,
                    userPayCard.last4Digits
                ),
                background = applicationContext.getThemeDrawable(IconIds.pay_card_background)?.let {
                    Background.CustomBackground.DrawableBackground(it)
                } ?: Background.Default
            )
        } else {
            null
        }
        // Lists are mutable so the selected entry can be removed from them below; when data is
        // null they stay null and are skipped later.
        val userCards = if (hasCardMethods(methods)) {
            data?.userCards?.map { card ->
                val iconUrl: String? = null
                CarouselItem.PaymentMethod.Card.UserCard(
                    id = card.id.value,
                    logoUrl = iconUrl,
                    cardInfo = applicationContext.getString(
                        CoreStrings.carousel_card_format,
                        card.cardNetwork.name,
                        card.last4Digits
                    ),
                    bankName = applicationContext.resources.getString(
                        CoreStrings.ypay_card
                    ),
                    background = iconUrl?.let { Background.CustomBackground.Url(it) }
                        ?: Background.Default
                )
            }?.toMutableList()
        } else {
            mutableListOf<CarouselItem.PaymentMethod.Card.UserCard>()
        }
        val sbpTokens = if (hasSbpMethods(methods)) {
            data?.userSbpTokens?.map {
                val iconUrl = it.bankLogo?.circleLogo
                CarouselItem.PaymentMethod.UserSbpToken(
                    id = it.id.value,
                    logoUrl = iconUrl,
                    bankName = when (AppSettings.themeMode.toLanguage()) {
                        Language.RU -> it.bankName.ru
                        Language.EN -> it.bankName.en
                    },
                    background = iconUrl?.let { url ->
                        Background.CustomBackground.Url(
                            url
                        )
                    } ?: Background.Default
                )
            }?.toMutableList()
        } else {
            mutableListOf<CarouselItem.PaymentMethod.UserSbpToken>()
        }

        // A selected user item is taken out of its list so it can be placed right after the pay card
        var selected = payCard?.takeIf { it.id == selectedId } ?: run {
            sbpTokens?.firstOrNull { it.id == selectedId }
                ?.also { sbpTokens.remove(it) }
                ?: userCards?.firstOrNull { it.id == selectedId }
                    ?.also { userCards.remove(it) }
        }
        // Without a saved item matching selectedId, the fallback order is the add-card item when
        // cards are allowed, then the SBP item when SBP is allowed; with neither allowed the
        // selection stays null.
        selected = selected ?: run {
            if (hasCardMethods(methods)) {
                CarouselItem.PaymentMethod.AddCardItem
            } else {
                null
            }
        }
        selected = selected ?: run {
            if (hasSbpMethods(methods)) {
                CarouselItem.PaymentMethod.SbpItem
            } else {
                null
            }
        }

        val carouselItems = buildList<CarouselItem> {
            addIfNotNull(payCard)
            // The pay card is already first, and the add-card and SBP items are added at the end,
            // so the selection is inserted here only for a saved card or SBP token, and it appears
            // once.
            if (selected != payCard
                && selected !is CarouselItem.PaymentMethod.AddCardItem
                && selected !is CarouselItem.PaymentMethod.SbpItem
            ) {
                addIfNotNull(selected)
            }
            sbpTokens?.let { sbps -> addAll(sbps) }
            userCards?.let { cards -> addAll(cards) }
            // The SBP and add-card entries always close the list when their method is allowed, SBP
            // first.
            if (hasSbpMethods(methods)) {
                add(CarouselItem.PaymentMethod.SbpItem)
            }
            if (hasCardMethods(methods)) {
                add(CarouselItem.PaymentMethod.AddCardItem)
            }
        }

        // The enabled flag is passed through unchanged with the chosen selection and the built
        // list.
        return PaymentMethodCarouselView.State(selected, carouselItems, enabled)
    }

    private suspend fun IntentContext<InappsPaymentState, InappsPaymentSideEffect>.resetState() {
        emitState(ResetStateReducer)
    }

    suspend fun updatePopupLoginHint(
        state: IntentContext<InappsPaymentState, InappsPaymentSideEffect>,
        show: Boolean
    ) {
        // Emits a LoadingStateReducer built from the flag and this view model into the given
        // intent context.
        state.emitState(LoadingStateReducer(show, this@InappsPaymentViewModel))
    }

    private companion object

    /**
     * Dagger assisted factory; it uses the empty-args factory interface because the constructor
     * has no assisted parameters.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<InappsPaymentViewModel>
}
