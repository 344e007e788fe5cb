package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import app.util.toLanguage
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import kotlinx.coroutines.flow.FlowCollector
import locale.currentLocale
import oauth.OAuthToken
import repository.getData
import res.PluralResources
import store.ViewModelState
import store.collectIntents
import store.emitState
import store.sendIntent
import util.awaitOrNull
import v4.PrepaymentRequest

/**
 * Turns authorization changes into cart state. Signed-in users also get their details, payment
 * methods and settings; signed-out users get only the order.
 */
class AuthorizationStateCollector(
    val model: InappsPaymentViewModel,
    val viewModelState: ViewModelState,
) : FlowCollector<AuthorizationState> {

    override suspend fun emit(value: AuthorizationState) = collectAuthorizationState(value)

    suspend fun collectAuthorizationState(authorizationState: AuthorizationState) {
        // Authorization states other than these two change nothing.
        when (authorizationState) {
            is AuthorizationState.Authorized -> {
                val token = authorizationState.token
                // All four requests are issued before any is awaited, so they can run together.
                val userDetailsDeferred = model.getUserDetailsRepository()
                    .getData(OAuthToken.of(token))

                val orderDetailsDeferred = model.getOrderDetailsRepository()
                    .getData(PrepaymentRequest(model.getPaymentUrlFlowData().paymentUrl, token, null))

                val paymentMethodsDeferred = model.getUserPaymentMethodsRepository().getData(OAuthToken.of(token))
                val userSettingsDeferred = model.getUserSettingsRepository().getData(OAuthToken.of(token))

                val userDetails = userDetailsDeferred.awaitOrNull()
                // Without an order there is nothing to show, so no state is emitted. Missing user
                // details, methods or settings are passed on as null.
                val order = orderDetailsDeferred.awaitOrNull() ?: return
                val paymentMethods = paymentMethodsDeferred.awaitOrNull()
                val settings = userSettingsDeferred.awaitOrNull()
                // The total is formatted with the current locale's language tag and the order's
                // currency name.
                val titleAmount = order.cart.total.format(
                    language = currentLocale().toLanguage().tag,
                    currency = order.currency.name,
                )
                // The item count is passed twice: once to pick the plural form and once as the
                // format argument. With 3 items, the form for 3 is chosen and filled with 3.
                val containerCartText = model.getContext().resources.getQuantityString(
                    PluralResources.cartItems,
                    order.cart.items.size,
                    order.cart.items.size,
                )
                viewModelState.emitState(
                    ReduceCartState(
                        containerCartText = containerCartText,
                        order = order,
                        hasItems = true,
                        userDetails = userDetails,
                        model = model,
                        sublineText = model.formatTotalAmountFor(
                            order.cart.total,
                            order.currency,
                            order.agreementWithOfferRequired,
                        ),
                        titleAmount = titleAmount,
                        paymentMethods = paymentMethods,
                        settings = settings,
                    )
                )
                viewModelState.sendIntent(InappsPaymentSideEffect.Ui.UiNoOp)
            }

            AuthorizationState.Unauthorized -> {
                // Same prepayment request for the same payment URL, but with no token.
                val order = model.getOrderDetailsRepository()
                    .getData(PrepaymentRequest(model.getPaymentUrlFlowData().paymentUrl, null, null))
                    .awaitOrNull() ?: return
                val titleAmount = order.cart.total.format(
                    language = currentLocale().toLanguage().tag,
                    currency = order.currency.name,
                )
                val containerCartText = model.getContext().resources.getQuantityString(
                    PluralResources.cartItems,
                    order.cart.items.size,
                    order.cart.items.size,
                )

                // This update goes through the model's collectIntents instead of being emitted
                // here directly.
                model.collectIntents(
                    block = UpdateCartStateCoroutine(
                        containerCartText = containerCartText,
                        order = order,
                        hasItems = true,
                        model = model,
                        sublineText = model.formatTotalAmountFor(
                            order.cart.total,
                            order.currency,
                            order.agreementWithOfferRequired,
                        ),
                        titleAmount = titleAmount,
                    )::invoke
                )
            }

            else -> Unit
        }
    }
}
