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
import commons.AppLocale
import app.settings.CurrencyCode
import dagger.assisted.AssistedFactory
import factories.OrderDetailsRepository
import finish.FinishHandler
import app.resourceids.IconIds
import kotlinx.coroutines.Job
import localization.CoreStrings
import localization.Language
import mapping.toLanguage
import app.factory.viewmodel.MetricaReporter2
import oauth.OAuthToken
import v4.PrepaymentRequest
import app.payment.methods.PaymentMethodsViewModel
import payments.PaymentMethodType
import paymentstate.InappsPaymentStoreState
import repository.fetchDeferred
import app.payment.SelectDefaultCardFromSheetUseCase
import app.payment.SelectDefaultCardUseCase
import app.di.storage.FetchUserDetailsUseCase
import app.di.storage.PopupHintCache
import store.IntentContext
import store.collectIntents
import store.emitState
import store.postSideEffect
import system.systemLanguage
import ui.getThemeDrawable
import app.usecase5.BackendUseCaseWrapperThree
import app.settings2.SettingsLoader
import util.addIfNotNull
import util.awaitOrNull
import viewmodel.BaseStoreViewModel

internal class InappsPaymentViewModel(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    authFeature: AuthFeature,
    private val metrica: MetricaReporter2,
    private val userDetailsRepository: FetchUserDetailsUseCase,
    private val orderDetailsRepository: OrderDetailsRepository,
    private val userPaymentMethodsRepository: PaymentMethodsViewModel,
    private val userSettingsRepository: SettingsLoader,
    private val iAuthFacade: IAuthFacade,
    private val paymentUrlFlowData: PaymentData.PaymentUrlFlowData,
    private val selectCardUseCase: SelectDefaultCardUseCase,
    private val selectSbpTokenUseCase: SelectDefaultCardFromSheetUseCase,
    private val paymentInteractor: PaymentInteractor,
    private val destinations: Map<Class<*>, Any>,
    private val availablePaymentsBanksRepository: AvailablePaymentsBanksRepository,
    private val snackbarDataEmitter: SnackbarDataEmitter,
    private val finishPaymentHandler: FinishHandler,
    private val applicationContext: Context,
    private val popupLoginHintCache: PopupHintCache,
    private val updateUserSettingsUseCase: BackendUseCaseWrapperThree
) : BaseStoreViewModel<InappsPaymentStoreState, InappsPaymentSideEffect>(
    storeConfig = storeConfig,
    router = router,
    initialState = InappsPaymentStoreState.initial(),
    metrica = metrica,
    authFeature = authFeature
) {

    private var paymentJob: Job? = null

    /**
     * Both collectors start at construction, so auth and payment state changes are handled before
     * any screen action.
     */
    init {
        observeSideEffects()
        observePaymentResults()
    }

    private fun observeSideEffects() {
        collectIntents {
            iAuthFacade.stateFlow.collect(AuthorizationStateCollector(this@InappsPaymentViewModel, this))
        }
    }

    private fun observePaymentResults() {
        collectIntents {
            paymentInteractor.paymentState.collect(TransactionStateCollector(this@InappsPaymentViewModel, this))
        }
    }

    fun onBillingEmailResult(result: BillingEmailResult?) {
        collectIntents(BillingEmailResultHandler(result, this))
    }

    fun openCart() {
        collectIntents {
            val orderDetails = orderDetailsRepository.fetchDeferred(
                PrepaymentRequest(
                    paymentUrl = paymentUrlFlowData.paymentUrl,
                    token = iAuthFacade.token
                )
            ).awaitOrNull()
            // A failed order details fetch only reports a message. The cart does not open and the
            // user sees nothing.
            if (orderDetails != null) {
                router.navigateTo(
                    (destinations[CartFeature::class.java] as CartFeature).cartRoute(
                        CartArgs(
                            amount = orderDetails.details.amount,
                            currency = orderDetails.currency,
                            items = orderDetails.details.items.map {
                                CartItem.Item(
                                    itemId = it.productId ?: it.title,
                                    totalAmount = it.total,
                                    currency = orderDetails.currency,
                                    quantity = Quantity(it.quantity.count)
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

    fun openLegalLink(isRu: Boolean) {
        // Only the two fixed legal pages can be opened; the flag picks the Russian one.
        val path = if (isRu) {
            "https://legal.example/ext_app_paysdk/ru/"
        } else {
            "https://legal.example/inapp_b2c/"
        }
        router.navigateTo((destinations[ExternalLinkFeature::class.java] as ExternalLinkFeature).externalLinkRoute(path))
    }

    fun onCarouselItemSelected(item: CarouselItem) {
        collectIntents(CarouselItemHandler(item, this))
    }

    fun onBankSelected(selectedBankIdResult: SelectedBankIdResult) {
        collectIntents(BankSelectedAction(selectedBankIdResult, this))
    }

    fun checkAndShowPopupHint() {
        collectIntents {
            // The hint is hidden and marked as shown only when agreement with the offer is
            // required. Otherwise state and cache are left untouched.
            if (container.state.value.agreementWithOfferRequired) {
                emitState(HidePopupLoginHintReducer)
                popupLoginHintCache.setHintShown(true)
            }
        }
    }

    fun launchPayment() {
        collectIntents {
            val token = iAuthFacade.token
            // The two placeholder entries still produce a method without a token, as the Empty
            // variants. Saved cards and SBP tokens need a token and a fresh lookup, and yield null
            // without one.
            val paymentMethod = when (val selectedItem = container.state.value.userPaymentMethodsCarouselState.selectedItem) {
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
                CarouselItem.PaymentMethod.AddCardItem -> token?.let {
                    PaymentInteractor.Method.Card.AuthorizedNewCard(it)
                } ?: PaymentInteractor.Method.Card.EmptyCard
                CarouselItem.PaymentMethod.SbpItem -> token?.let {
                    PaymentInteractor.Method.Sbp.AuthorizedNewSbpToken(token = it)
                } ?: PaymentInteractor.Method.Sbp.EmptySbpToken
                null -> {
                    metrica.reportMessage("null carousel item selection with payment launching")
                    snackbarDataEmitter.emit(SnackbarEvent.defaults())
                    null
                }
            }
            // Every null outcome from the selection above ends here, including a missing token and
            // an item absent from the fetched methods. No payment flow is launched.
            if (paymentMethod == null) {
                metrica.reportMessage("Incorrect payment method in PaymentFragment")
                snackbarDataEmitter.emit(SnackbarEvent.defaults())
            } else {
                sendSideEffect(
                    InappsPaymentSideEffect.LaunchPaymentFlow(
                        paymentMethod,
                        paymentUrlFlowData.paymentUrl
                    )
                )
            }
        }
    }

    override fun onCancel() {
        // The cancel event is reported before finishing, so it is sent before the handler ends the
        // flow.
        metrica.reportEvent(PaymentSignal.CancelPaymentForm)
        finishPaymentHandler.finishWithResult(YPayResult.Cancelled)
    }

    private suspend fun resolveCardMethod(
        token: String,
        method: CarouselItem.PaymentMethod.Card
    ): PaymentInteractor.Method.Card? {
        val userPaymentMethods =
            userPaymentMethodsRepository.fetchDeferred(OAuthToken.of(token)).awaitOrNull()
        val cards = userPaymentMethods?.cards ?: emptyList()
        return when (method) {
            is CarouselItem.PaymentMethod.Card.PayCard -> {
                // The id comes from the freshly fetched pay card, not from the carousel item. A
                // pay card missing from the fetch fails the launch.
                val payCard = userPaymentMethods?.payCard
                if (payCard == null) {
                    metrica.reportMessage("unknown PAY card with paycard carousel item selection")
                    null
                } else {
                    PaymentInteractor.Method.Card.AuthorizedCard(payCard.id, token)
                }
            }
            is CarouselItem.PaymentMethod.Card.UserCard -> {
                // The card must still be among the freshly fetched cards. An id that has gone
                // since the carousel was built yields null.
                val card = cards.firstOrNull { it.id == method.id }
                if (card == null) {
                    metrica.reportMessage("unknown card with card carousel item selection")
                    null
                } else {
                    PaymentInteractor.Method.Card.AuthorizedCard(card.id, token)
                }
            }
        }
    }

    private suspend fun resolveSbpMethod(
        token: String,
        method: CarouselItem.PaymentMethod.UserSbpToken
    ): PaymentInteractor.Method.Sbp? {
        val userPaymentMethods =
            userPaymentMethodsRepository.fetchDeferred(OAuthToken.of(token)).awaitOrNull()

        // A failed or empty fetch is reported separately from a token that is simply missing from
        // the list.
        return if (userPaymentMethods != null) {
            userPaymentMethods.sbpTokens.firstOrNull { it.tokenId == method.id }
                ?.let {
                    PaymentInteractor.Method.Sbp.AuthorizedSbpToken(
                        tokenId = it.tokenId,
                        authToken = token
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

    private fun hasCardMethods(methods: Set<PaymentMethodType>) =
        methods.contains(PaymentMethodType.CARD)

    private fun hasSbpMethods(methods: Set<PaymentMethodType>) =
        methods.contains(PaymentMethodType.SBP)

    private suspend fun IntentContext<InappsPaymentStoreState, InappsPaymentSideEffect>.sendSideEffect(
        init: InappsPaymentSideEffect.LaunchPaymentFlow
    ) {
        postSideEffect(init)
    }

    /**
     * getText keeps any styling spans in the string resource, unlike getString.
     */
    private fun getTitleText(isNewUser: Boolean) = applicationContext.resources.getText(
        if (isNewUser) {
            CoreStrings.title_new_user
        } else {
            CoreStrings.title_current_user
        }
    )

    private fun formatTotalAmount(
        amount: FinancialAmount,
        currency: CurrencyCode,
        isNewUser: Boolean
    ) = applicationContext.resources.getString(
        if (isNewUser) {
            CoreStrings.title_amount_new_user
        } else {
            CoreStrings.title_amount_current_user
        },
        amount.formatForLanguageTag(
            languageTag = systemLanguage().toLanguage().tag,
            currencyCode = currency.name
        ).orEmpty()
    )

    private fun buildCarouselView(
        methods: Set<PaymentMethodType>,
        data: PaymentMethodsViewModel.UserPaymentMethods?,
        selectedId: String,
        enabled: Boolean
    ): PaymentMethodCarouselView.State {
        val userPayCard = data?.payCard
        // The pay card appears only when card payments are allowed and the user has one.
        val payCard = if (hasCardMethods(methods) && userPayCard != null) {
            CarouselItem.PaymentMethod.Card.PayCard(
                id = userPayCard.id,
                text = applicationContext.getString(
                    CoreStrings.carousel_card_format,
                    userPayCard.network.name,
                    userPayCard.last4Digits
                ),
                background = getThemeDrawable(applicationContext, IconIds.pay_card_background)?.let {
                    Background.CustomBackground.Drawable(it)
                } ?: Background.Default
            )
        } else {
            null
        }
        // When cards are not allowed, this is an empty list rather than null, and no card is
        // matched as selected.
        val userCards = if (hasCardMethods(methods)) {
            data?.cards?.map { card ->
                val iconUrl = card.bankLogo?.image?.url
                CarouselItem.PaymentMethod.Card.UserCard(
                    id = card.id,
                    iconUrl = iconUrl,
                    name = applicationContext.getString(
                        CoreStrings.carousel_card_format,
                        card.network.name,
                        card.last4Digits
                    ),
                    buttonDescription = applicationContext.resources.getString(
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
            data?.sbpTokens?.map {
                val iconUrl = it.bankLogo?.image?.url
                CarouselItem.PaymentMethod.UserSbpToken(
                    id = it.tokenId,
                    iconUrl = iconUrl,
                    text = when (AppLocale.current().toLanguage()) {
                        Language.RU -> it.bank.ru
                        Language.EN -> it.bank.en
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
            // SBP tokens are searched before user cards, so an id present in both resolves to the
            // token. Only the matched list loses the item. The pay card is never removed, because
            // it is added separately.
            sbpTokens?.firstOrNull { it.id == selectedId }
                ?.also { sbpTokens.remove(it) }
                ?: userCards?.firstOrNull { it.id == selectedId }
                    ?.also { userCards.remove(it) }
        }
        // When nothing matches selectedId, add-card becomes the selection if cards are allowed,
        // otherwise the SBP entry if SBP is allowed, otherwise null. With data null and both
        // methods allowed, the items are just SbpItem and AddCardItem, and AddCardItem is
        // selected.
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

        // The order is pay card, then the selected saved item, then saved SBP tokens, then saved
        // cards, then the SBP and add-card entries last. For example, with methods {CARD, SBP},
        // pay card P, tokens S1 and S2, cards C1 and C2, and selectedId "C2", the items are P, C2,
        // S1, S2, C1, SbpItem, AddCardItem.
        val carouselItems = buildList<CarouselItem> {
            addIfNotNull(payCard)
            // The pay card is already first, and the two placeholder entries are always appended
            // at the end, so adding them here would show them twice.
            if (selected != payCard
                && selected !is CarouselItem.PaymentMethod.AddCardItem
                && selected !is CarouselItem.PaymentMethod.SbpItem
            ) {
                addIfNotNull(selected)
            }
            sbpTokens?.let { sbps -> addAll(sbps) }
            userCards?.let { cards -> addAll(cards) }
            if (hasSbpMethods(methods)) {
                add(CarouselItem.PaymentMethod.SbpItem)
            }
            if (hasCardMethods(methods)) {
                add(CarouselItem.PaymentMethod.AddCardItem)
            }
        }

        return PaymentMethodCarouselView.State(selected, carouselItems, enabled)
    }

    private suspend fun IntentContext<InappsPaymentStoreState, InappsPaymentSideEffect>.resetState() {
        emitState(ResetStateReducer)
    }

    private suspend fun IntentContext<InappsPaymentStoreState, InappsPaymentSideEffect>.updatePopupLoginHint(
        it: Boolean
    ) {
        emitState(EnableButtonsReducer(it, this@InappsPaymentViewModel))
    }

    private companion object

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<InappsPaymentViewModel>
}
