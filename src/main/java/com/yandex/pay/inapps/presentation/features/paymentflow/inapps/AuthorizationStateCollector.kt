/*
 * Turns each authorization state into an update of the in-app payment screen's cart state. For an
 * authorized user it fetches user details, order details, payment methods and settings with the
 * token, formats the cart text and title amount, then emits a ReduceCartState reducer followed by
 * a no-op UI intent. For an unauthorized user it fetches only the order and passes an
 * UpdateCartStateCoroutine to the model's collectIntents, which emits the empty-cart reducer. Any
 * other state leaves the screen unchanged.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import kotlinx.coroutines.flow.FlowCollector
import payment.state.InappsPaymentState
import strings.PluralResources
import store.ViewModelState
import store.collectIntents
import store.emitState
import store.sendIntent
import ui.utils.getLocale
import util.awaitOrNull
import v4.PrepaymentRequest

/**
 * Collects authorization states; model supplies repositories, context and formatters, and
 * viewModelState receives the resulting state and intents.
 */
internal class AuthorizationStateCollector(
    val model: InappsPaymentViewModel,
    val viewModelState: ViewModelState<InappsPaymentState, InappsPaymentSideEffect>,
) : FlowCollector<AuthorizationState> {

    override suspend fun emit(value: AuthorizationState) = collectAuthorizationState(value)

    /**
     * Also callable directly, not only through emit; in both branches a missing order returns
     * early, so the screen state stays as it was.
     */
    suspend fun collectAuthorizationState(authorizationState: AuthorizationState) {
        when (authorizationState) {
            is AuthorizationState.Authorized -> {
                val token = authorizationState.token
                // All four getData calls are made before the first awaitOrNull, so awaiting one
                // result does not delay issuing the other requests.
                val userDetailsDeferred = model.userDetailsRepository
                    .getData(token)

                val orderDetailsDeferred = model.orderDetailsRepository
                    .getData(PrepaymentRequest(model.paymentUrlFlowData.paymentUrl, token))

                val paymentMethodsDeferred = model.userPaymentMethodsRepository.getData(token)
                val userSettingsDeferred = model.userSettingsRepository.getData(token)

                val userDetails = userDetailsDeferred.awaitOrNull()
                // Only the order is required: user details, payment methods and settings may be
                // null and are passed on as null.
                val order = orderDetailsDeferred.awaitOrNull() ?: return
                val paymentMethods = paymentMethodsDeferred.awaitOrNull()
                val settings = userSettingsDeferred.awaitOrNull()
                val titleAmount = order.cart.total.formatForLocale(
                    locale = model.applicationContext.getLocale(),
                    currencyCode = order.currency.name,
                )
                // The item count is both the plural selector and the format argument, e.g. 3 items
                // picks the plural form for 3 and puts 3 into it.
                val containerCartText = model.applicationContext.resources.getQuantityString(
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
                        sublineText = model.formatTotalAmount(
                            order.cart.total,
                            order.currency,
                            order.isAgreementWithOfferRequired,
                        ),
                        titleAmount = titleAmount,
                        paymentMethods = paymentMethods,
                        settings = settings,
                    )
                )
                viewModelState.sendIntent(InappsPaymentSideEffect.Ui.UiNoOp)
            }

            AuthorizationState.Unauthorized -> {
                // With no token, the order is requested with a null token and no user data is
                // fetched.
                val order = model.orderDetailsRepository
                    .getData(PrepaymentRequest(model.paymentUrlFlowData.paymentUrl, null))
                    .awaitOrNull() ?: return
                val titleAmount = order.cart.total.formatForLocale(
                    locale = model.applicationContext.getLocale(),
                    currencyCode = order.currency.name,
                )
                val containerCartText = model.applicationContext.resources.getQuantityString(
                    PluralResources.cartItems,
                    order.cart.items.size,
                    order.cart.items.size,
                )

                // The state change goes through the model's intent collection instead of a direct
                // emitState call.
                model.collectIntents(
                    intent = UpdateCartStateCoroutine(
                        containerCartText = containerCartText,
                        order = order,
                        hasItems = true,
                        model = model,
                        sublineText = model.formatTotalAmount(
                            order.cart.total,
                            order.currency,
                            order.isAgreementWithOfferRequired,
                        ),
                        titleAmount = titleAmount,
                    )::invoke
                )
            }

            else -> Unit
        }
    }
}
