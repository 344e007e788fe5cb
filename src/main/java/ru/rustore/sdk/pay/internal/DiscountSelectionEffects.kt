/*
 * Starts an asynchronous discount-selection update for the current payment screen state and sends
 * its outcome back through callbacks. processState handles Application and Payment states the same
 * way. It marks the coupons as loading through setState and builds request params. It then chains
 * UpdateDiscountTask and DiscountSelectionApplier into one Single, moves delivery to the main
 * dispatcher and passes the subscription to addDisposable. Success and failure go to handler
 * objects that also receive this instance. The companion's toggleState flips the coupon list's
 * expanded flag without touching the network.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

internal class DiscountSelectionEffects constructor(
    private val updateUseCase: UpdateDiscountSelectionUseCase,
    private val paramsFactory: DiscountSelectionParamsFactory,
    val analytics: Analytics
) {

    /**
     * Acts only when the state is Application or Payment and its couponsState is Content; any
     * other state or coupon state returns without a call to any callback. A locked coupon list or
     * a state already processing emits DiscountSelectionUnavailable instead of sending a request.
     */
    fun processState(
        state: PaymentState,
        setState: (PaymentState) -> Unit,
        emitDiscountError: (DiscountError) -> Unit,
        addDisposable: (Disposable) -> Unit
    ) {
        when (state) {
            is PaymentState.Application -> {
                val couponsState = state.couponsState
                if (couponsState is CouponsState.Content) {
                    if (!couponsState.isLocked && !state.isProcessing) {
                        // Loading is set before the request starts, so a repeated call during the
                        // request no longer sees Content and starts no second request; the current
                        // isExpanded value is carried into Loading.
                        setState(
                            state.copy(
                                couponsState = CouponsState.Loading(couponsState.isExpanded)
                            )
                        )
                        val params = paramsFactory.create(
                            state.purchase.purchaseId,
                            emptyList(),
                            state.bonusesSelectionState
                        )
                        val invoiceId = state.purchase.invoiceId
                        // Captured now, so the error handler reports the coupon that was selected
                        // when the request began, whatever state follows.
                        val couponId = couponsState.selectedCoupon.id
                        // The handler gets the pre-Loading state snapshot, not the Loading copy
                        // passed to setState above.
                        val resultHandler =
                            SuccessHandler(
                                setState,
                                state,
                                emitDiscountError,
                                this,
                                invoiceId
                            )
                        // The caller owns the returned Disposable and decides when to cancel;
                        // results arrive on Dispatchers.main before setState or emitDiscountError
                        // run.
                        addDisposable(
                            Single.from(UpdateDiscountTask(updateUseCase, params))
                                .flatMap(DiscountSelectionApplier(updateUseCase, params))
                                .observeOn(Dispatchers.main)
                                .subscribe(
                                    ThrowableCallbackWrapper(resultHandler),
                                    DiscountErrorHandler(
                                        this,
                                        couponId,
                                        PaymentProductType.APPLICATION,
                                        invoiceId
                                    )
                                )
                        )
                    } else {
                        emitDiscountError(DiscountSelectionUnavailable)
                    }
                }
            }
            is PaymentState.Payment -> {
                val couponsState = state.couponsState
                if (couponsState is CouponsState.Content) {
                    // Computed once so that the success handler and the error handler report the
                    // same product type for this request.
                    val productType = PaymentStateMapper.toProductType(state.options.productType)
                    if (!couponsState.isLocked && !state.isProcessing) {
                        // Unlike the Application branch, the flag kept in Loading comes from
                        // expanded() rather than from isExpanded.
                        setState(
                            state.copy(
                                couponsState = CouponsState.Loading(couponsState.expanded())
                            )
                        )
                        val params = paramsFactory.create(
                            state.options.purchaseId,
                            emptyList(),
                            state.bonusesSelectionState
                        )
                        val invoiceId = state.options.invoiceId
                        val couponId = couponsState.selectedCoupon.id
                        // Takes productType in addition to what SuccessHandler gets; the
                        // Application branch instead passes PaymentProductType.APPLICATION to its
                        // error handler.
                        val resultHandler =
                            PaymentSuccessHandler(
                                setState,
                                state,
                                emitDiscountError,
                                this,
                                productType,
                                invoiceId
                            )
                        addDisposable(
                            Single.from(UpdateDiscountTask(updateUseCase, params))
                                .flatMap(DiscountSelectionApplier(updateUseCase, params))
                                .observeOn(Dispatchers.main)
                                .subscribe(
                                    ThrowableCallbackWrapper(resultHandler),
                                    DiscountErrorHandler(
                                        this,
                                        couponId,
                                        productType,
                                        invoiceId
                                    )
                                )
                        )
                    } else {
                        emitDiscountError(DiscountSelectionUnavailable)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Flips isExpanded for Content and Empty: for example, Content with isExpanded = false
         * becomes a copy with true. Failed and Loading come back as the same object.
         */
        fun toggleState(coupons: CouponsState): CouponsState {
            return when (coupons) {
                is CouponsState.Content ->
                    coupons.copy(
                        isExpanded = !coupons.isExpanded
                    )
                is CouponsState.Empty ->
                    coupons.copy(
                        isExpanded = !coupons.isExpanded
                    )
                is CouponsState.Failed -> coupons
                is CouponsState.Loading -> coupons
            }
        }
    }
}
