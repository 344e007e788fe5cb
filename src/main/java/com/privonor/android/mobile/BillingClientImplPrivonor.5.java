package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.privonor.android.payments.XPayments;
import com.privonor.android.payments.ui.ActivityOrientationLock;
import com.privonor.android.payments.ui.utils.NavigationEvent;
import com.privonor.android.payments.ui.utils.NavigationEventManager;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Billing client that runs the purchase flow through the XPayments UI. It creates an order, opens
 * the payment activity from a proxy activity and turns the outcome into a billing result. Order
 * creation, bundle lookup and status queries all run on this pool's executor.
 */
final class BillingClientImplPrivonor extends IBillingClientImpl {
    private final ThreadPool threadPool;

    // Redirect target of the payment UI, either a custom one or the app's internal one.
    static final class RedirectUrl {
        private final Uri uri;
        private final boolean internal;

        /**
         * The constructor is private so every instance comes from forCustom or forInternal, which
         * keeps the internal flag matching the way the URI was chosen.
         */
        private RedirectUrl(Uri uri, boolean internal) {
            this.uri = uri;
            this.internal = internal;
        }

        static RedirectUrl forCustom(Uri uri) {
            return new RedirectUrl(uri, false);
        }

        static RedirectUrl forInternal(Uri uri) {
            return new RedirectUrl(uri, true);
        }

        Uri getUri() {
            return uri;
        }

        boolean isInternal() {
            return internal;
        }
    }

    /**
     * Stops the total timer before the result is handed to the main thread, so the logged time
     * leaves out waiting for the main looper. A null watch means timing is off.
     */
    private void _lambda$launchBillingFlow$21(StartStopWatch watch, Supplier supplier,
            ConfigWithoutIntegration.Payments.EventListeners listeners, Either either) {
        if (watch != null) {
            watch.stop("[LaunchBillingFlow] Total", message -> _lambda$launchBillingFlow$16(message));
        }
        scheduleOnMainThread(() -> _lambda$launchBillingFlow$20(either, supplier, listeners));
    }

    private static Error _lambda$launchBillingFlow$22(ProductDetails details) {
        return Error.of("Payment flow has been cancelled (sku=%s)", details.getProductId());
    }

    /**
     * Links the billing-flow canceller to a new retry canceller, so cancelling the billing flow
     * also stops pending retries.
     */
    private static AsyncRetryScheduler.Canceller _lambda$launchBillingFlow$23(BillingFlowCanceller canceller,
            BillingFlowCanceller ignoredCanceller) {
        AsyncRetryScheduler.Canceller retryCanceller = new AsyncRetryScheduler.Canceller();
        canceller.setCallback(retryCanceller::cancel);
        return retryCanceller;
    }

    private static void _lambda$launchBillingFlow$24(CompletableFuture future, Error error) {
        Logger.errorD(error);
        FutureUtils.completeAsLeft(future, error.toBillingResult());
    }

    private static void _lambda$launchBillingFlow$25(String message) {
        Logger.verbose(message);
    }

    private static void _lambda$launchBillingFlow$26(StartStopWatch watch) {
        watch.stop("[LaunchBillingFlow] Authenticated", message -> _lambda$launchBillingFlow$25(message));
    }

    private static void _lambda$launchBillingFlow$27(String message) {
        Logger.verbose(message);
    }

    private static void _lambda$launchBillingFlow$28(StartStopWatch watch) {
        watch.stop("[LaunchBillingFlow] Formed an order", message -> _lambda$launchBillingFlow$27(message));
    }

    private CompletableFuture _lambda$launchBillingFlow$29(BillingFlowParams flowParams,
            BillingFlowParams.ProductDetailsParams productDetailsParams, AuthPayload authPayload,
            ConfigWithoutIntegration.Common common, ConfigWithoutIntegration.Payments payments,
            ConfigWithoutIntegration.Payments.Activity activity,
            BillingConnectionStatePrivonor.IAuthenticated authenticated, String paymentNonce, StartStopWatch watch) {
        // The quantity comes from the product params rather than the flow params. A null watch
        // passes a null callback, so no "Formed an order" timing is logged.
        return createOrderAsync(flowParams, productDetailsParams, productDetailsParams.getQuantity(), getContext(),
                authPayload.authenticatorWithToken, common, payments, activity, authenticated.getStoreManager(),
                threadPool, paymentNonce,
                watch != null ? (orderWatch -> _lambda$launchBillingFlow$28(orderWatch)) : null);
    }

    private static void _lambda$launchBillingFlow$3(CompletableFuture future, Error error) {
        Logger.errorD(error);
        FutureUtils.completeAsLeft(future, error.toBillingResult());
    }

    private static void _lambda$launchBillingFlow$30(BillingResult result) {
        Logger.errorD(result.toString());
    }

    private CompletableFuture _lambda$launchBillingFlow$31(Activity activity,
            ConfigWithoutIntegration.Payments payments, List productDetailsParamsList, BillingFlowParams flowParams,
            ConfigWithoutIntegration.Common common, String paymentNonce, StartStopWatch watch,
            AsyncRetryScheduler.Canceller retryCanceller, AuthPayload authPayload) {
        // The state is read again at this point because authentication finishes asynchronously and
        // the connection may have changed since the flow started.
        IBillingConnectionState billingConnectionStateInternal = getBillingConnectionStateInternal();
        if (billingConnectionStateInternal instanceof BillingConnectionStatePrivonor.IAuthenticated) {
            BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) billingConnectionStateInternal;
            ConfigWithoutIntegration.Payments.Activity optimalActivity = ActivityUtils.adjustForOptimalActivity(activity,
                    payments.getActivity());
            // Only the first product is ordered. The list must be non-empty, otherwise get(0)
            // throws instead of returning a result.
            BillingFlowParams.ProductDetailsParams productDetailsParams = (BillingFlowParams.ProductDetailsParams) productDetailsParamsList.get(0);
            // Order creation is retried using the create-order retry profile override when one is
            // configured, or the default profile otherwise. Retries stop when retryCanceller is
            // cancelled.
            return FutureUtils.runWithRetry(() -> _lambda$launchBillingFlow$29(flowParams, productDetailsParams,
                    authPayload, common, payments, optimalActivity, authenticated, paymentNonce, watch),
                    AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(common.getRetryPolicies(),
                    RetryPolicies::getCreateOrderRetryProfileOverride, RetryProfile::getDefault), retryCanceller,
                    threadPool.getExecutorService());
        }
        BillingResult result = BillingResult.forWrongState("LaunchBillingFlow",
                BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), billingConnectionStateInternal);
        // A wrong-state error is logged only while the connection is not closed. A flow started
        // after close still gets the error result, but without log noise.
        billingConnectionStateInternal.ifNotClosed(() -> _lambda$launchBillingFlow$30(result));
        return FutureUtils.completedAsLeft(result);
    }

    private static BillingResult _lambda$launchBillingFlow$32(ProductDetails details, Throwable e) {
        Error error = Error.of(e, "Payment flow could not create its order (sku=%s)", details.getProductId());
        Logger.errorD(error);
        return error.toBillingResult();
    }

    private static void _lambda$launchBillingFlow$33(CompletableFuture future, BillingResult result) {
        FutureUtils.completeAsLeft(future, result);
    }

    private static Optional<ConfigWithoutIntegration.Payments.EventListeners.ILoadedListener> _lambda$launchBillingFlow$34(
            ConfigWithoutIntegration.Payments.EventListeners listeners) {
        return Optional.ofNullable(listeners.getLoadedListener());
    }

    private void _lambda$launchBillingFlow$35(ConfigWithoutIntegration.Payments.EventListeners.ILoadedListener listener,
            NavigationEvent event) {
        // onLoaded fires when loading finishes, fails or is aborted. A listener waiting for the
        // page therefore learns that loading ended, not that it succeeded.
        if (event instanceof NavigationEvent.LoadingFinished || event instanceof NavigationEvent.LoadingFailed
                || event instanceof NavigationEvent.LoadingAborted) {
            scheduleOnMainThread(listener::onLoaded);
        }
    }

    private NavigationEventManager.IEventListener _lambda$launchBillingFlow$36(ConfigWithoutIntegration.Payments.EventListeners.ILoadedListener listener) {
        return event -> _lambda$launchBillingFlow$35(listener, event);
    }

    private static void _lambda$launchBillingFlow$37(String paymentNonce, Optional maybeNavigationEventListener,
            Consumer failureConsumer, Error error) {
        // Releases the nonce and detaches the navigation listener before reporting the error, so a
        // failed flow leaves no registration behind.
        PaymentFlowRegistry.unregisterPayment(paymentNonce);
        maybeNavigationEventListener.ifPresent((Consumer<NavigationEventManager.IEventListener>) NavigationEventManager::removeListener);
        failureConsumer.accept(error);
    }

    private void _lambda$launchBillingFlow$38(ConfigWithoutIntegration.Payments.EventListeners eventListeners,
            String paymentNonce, Consumer failureConsumer, Activity activity, boolean sandboxEnabled,
            ConfigWithoutIntegration.Payments paymentsConfig, ConfigWithoutIntegration.Common commonConfig,
            CompletableFuture newFuture, AsyncRetryScheduler.Canceller retryCanceller, OrderInfo orderInfo) {
        // The access token is always masked as "***" in logs.
        Logger.debug("Created an order for a product (sku=%s order_id=%d access_token=%s)", orderInfo.skuNe,
                Long.valueOf(orderInfo.orderId), "***");
        IBillingConnectionStatePrivonor billingConnectionStateInternal = getBillingConnectionStateInternal();
        // Checks the state again after the order was created, because the connection may have
        // dropped while the order request was running.
        if (billingConnectionStateInternal.isAuthenticated()) {
            BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) billingConnectionStateInternal;
            PrivonorPurchaseManager purchaseManager = authenticated.getPurchaseManager();
            PrivonorStoreManager storeManager = authenticated.getStoreManager();
            // The navigation listener exists only when event listeners are configured and they
            // include a loaded listener. Otherwise nothing is added to or removed from
            // NavigationEventManager.
            Optional<NavigationEventManager.IEventListener> maybeNavigationEventListener = Optional.ofNullable(eventListeners)
                    .flatMap(listeners -> _lambda$launchBillingFlow$34(listeners))
                    .map(listener -> _lambda$launchBillingFlow$36(listener));
            Consumer<Error> failPaymentFlow = error -> _lambda$launchBillingFlow$37(paymentNonce,
                    maybeNavigationEventListener, failureConsumer, error);
            // The nonce is registered before the proxy activity opens. It is unregistered when the
            // activity closes or when failPaymentFlow runs.
            PaymentFlowRegistry.registerPayment(paymentNonce, PaymentFlowRegistry.NonceType.TAGGED);
            ProxyActivity.open(activity, new ProxyActivity.IListener() {
                private static Either _lambda$onProxyActivityClosed$10() {
                    return Either.right(Optional.empty());
                }

                private static void _lambda$onProxyActivityClosed$11(CompletableFuture future, OrderInfo info,
                        Optional optional) {
                    // When completing the flow gives no purchase list, the future still succeeds,
                    // with an empty Optional rather than an error.
                    future.complete((Either) optional.map((Function<Either, Either>) either -> _lambda$onProxyActivityClosed$9(either))
                            .orElseGet(() -> _lambda$onProxyActivityClosed$10()));
                    Logger.debug("Payment activity has closed with `completed` (sku=%s order_id=%d)",
                            info.skuNe.toString(), Long.valueOf(info.orderId));
                }

                private static void _lambda$onProxyActivityClosed$12(OrderInfo info, CompletableFuture future,
                        Throwable e) {
                    Error error = Error.of(e, "Failed to complete the billing flow (sku=%s order_id=%d)", info.skuNe,
                            Long.valueOf(info.orderId));
                    Logger.errorD(error);
                    FutureUtils.completeAsLeft(future, error.toBillingResult());
                }

                private static BillingResult _lambda$onProxyActivityClosed$13(OrderInfo info, Throwable e) {
                    Error error = Error.of(e, "Failed to query the order status (sku=%s order_id=%d)", info.skuNe,
                            Long.valueOf(info.orderId));
                    Logger.errorD(error);
                    return error.toBillingResult();
                }

                private static void _lambda$onProxyActivityClosed$14(CompletableFuture future, Either either) {
                    future.complete(either.mapRight((Function<List, Optional>) Optional::of));
                }

                // When a bundle's contents cannot be resolved, the flow still succeeds. The SKU is
                // reported as one product instead of being expanded.
                private static Maybe _lambda$onProxyActivityClosed$4(NonEmptyString sku, BillingResult result) {
                    Logger.warn("[BundleExplode] Couldn't resolve a purchased SKU's bundle composition, surfacing it as a single product (sku=%s error=%s)",
                            sku, result);
                    return Maybe.none();
                }

                private static Maybe _lambda$onProxyActivityClosed$6(NonEmptyString sku, Either either) {
                    return (Maybe) either.fold((Function<BillingResult, Maybe>) result -> _lambda$onProxyActivityClosed$4(sku,
                            result), (Function<Maybe, Maybe>) maybe -> _lambda$onProxyActivityClosed$5(maybe));
                }

                private CompletableFuture _lambda$onProxyActivityClosed$7(PrivonorStoreManager manager,
                        NonEmptyString sku) {
                    return FutureUtils.map(BillingClientImplPrivonor.resolveBundleContents(manager,
                            BillingClientImplPrivonor.this.getConfig().getCommon(), sku,
                            BillingClientImplPrivonor.accessThreadPool(BillingClientImplPrivonor.this)),
                            either -> _lambda$onProxyActivityClosed$6(sku, either),
                            BillingClientImplPrivonor.accessThreadPool(BillingClientImplPrivonor.this).getExecutorService());
                }

                private static Either _lambda$onProxyActivityClosed$8(OrderInfo info, long invoiceId, Maybe maybe) {
                    return BillingClientImplPrivonor.createBillingFlowResultWithBundle(info, invoiceId, maybe);
                }

                private static Either _lambda$onProxyActivityClosed$9(Either either) {
                    return either.mapRight((Function<List, Optional>) Optional::of);
                }

                private static void _lambda$onProxyActivityOpened$0(Consumer failureConsumer, OrderInfo info, Error error) {
                    failureConsumer.accept(Error.of("Payment flow never got an activity to run in (sku=%s order_id=%d error=%s)",
                            info.skuNe, Long.valueOf(info.orderId), error));
                }

                private static Optional _lambda$onProxyActivityOpened$1(Integer orientation) {
                    int value = orientation;
                    // Orientation 0 locks portrait and 1 locks landscape. Any other value gives an
                    // empty Optional, so no lock is set.
                    if (value != 0) {
                        if (value != 1) {
                            return Optional.empty();
                        }
                        return Optional.of(ActivityOrientationLock.LANDSCAPE);
                    }
                    return Optional.of(ActivityOrientationLock.PORTRAIT);
                }

                private static void _lambda$onProxyActivityOpened$2(ConfigWithoutIntegration.Payments.EventListeners listeners) {
                    listeners.getOpenedListener().onOpened();
                }

                private void _lambda$onProxyActivityOpened$3(OrderInfo info, Optional maybeListener, boolean isSandbox,
                        ConfigWithoutIntegration.Payments payments,
                        ConfigWithoutIntegration.Payments.EventListeners listeners, Activity proxyActivity) {
                    ConfigWithoutIntegration.Payments.Activity activityType = info.activityType;
                    Logger.debug("Starting a proxy activity for payment (order_id=%d accessToken=%s activity=%s)",
                            info.orderId, "***", activityType);
                    maybeListener.ifPresent((Consumer<NavigationEventManager.IEventListener>) NavigationEventManager::addListener);
                    XPayments.IntentBuilder paymentIntent = XPayments.createIntentBuilder(proxyActivity)
                            .accessToken(info.accessToken).isSandbox(isSandbox);
                    RedirectUrl redirectUrl = BillingClientImplPrivonor.makePaymentRedirectUrl(proxyActivity, payments);
                    // Scheme and host are copied only when the redirect URI has them, so the
                    // builder keeps its own values for any part that is missing.
                    if (redirectUrl.getUri().getScheme() != null) {
                        paymentIntent.setRedirectUriScheme(redirectUrl.getUri().getScheme());
                    }
                    if (redirectUrl.getUri().getHost() != null) {
                        paymentIntent.setRedirectUriHost(redirectUrl.getUri().getHost());
                    }
                    paymentIntent.setActivityType(ActivityUtils.convActivityToActivityType(activityType));
                    paymentIntent.setForceSystemBrowser(activityType.isSystem());
                    paymentIntent.setActivityOrientationLock((ActivityOrientationLock) Optional.ofNullable(payments.getActivityOrientationLock())
                            .flatMap(orientation -> _lambda$onProxyActivityOpened$1(orientation)).orElse(null));
                    paymentIntent.setTrustedWebActivityImage(activityType.mapIfTrustedWebActivity(ActivityUtils::convertTWAActivityToImage));
                    // Only this one custom query parameter is allowed through on the redirect.
                    paymentIntent.setAllowedRedirectCustomParams(Collections.singletonList("__xrn"));
                    // The request code must match the check in onProxyActivityClosed. Otherwise
                    // the result is treated as an unexpected close.
                    startActivityForResultSafely(proxyActivity, paymentIntent.build(),
                            BillingClientImplPrivonor.getPaymentRequestCode());
                    // The opened listener runs on the main thread, and only after the payment
                    // intent has been started.
                    if (listeners != null && listeners.getOpenedListener() != null) {
                        BillingClientImplPrivonor.this.scheduleOnMainThread(() -> _lambda$onProxyActivityOpened$2(listeners));
                    }
                }

                @Override
                public void onProxyActivityOpened(Either<Error, Activity> either) {
                    try {
                        // An error means no proxy activity was available, so the flow fails
                        // through failPaymentFlow, which also unregisters the nonce.
                        either.voidFold(error -> _lambda$onProxyActivityOpened$0(failPaymentFlow, orderInfo, error),
                                proxyActivity -> _lambda$onProxyActivityOpened$3(orderInfo, maybeNavigationEventListener,
                                sandboxEnabled, paymentsConfig, eventListeners, proxyActivity));
                    } catch (Exception e) {
                        failPaymentFlow.accept(Error.of(e, "Payment flow could not be started (sku=%s order_id=%d)",
                                orderInfo.skuNe, orderInfo.orderId));
                    }
                }

                @Override
                public void onProxyActivityClosed(ProxyActivity.Result result) {
                    try {
                        // Unregisters the nonce before handling the result, so it is released
                        // however the result turns out.
                        PaymentFlowRegistry.unregisterPayment(paymentNonce);
                        PrivonorPurchaseManager.IBundleContentResolver bundleContentResolver = sku -> _lambda$onProxyActivityClosed$7(storeManager,
                                sku);
                        AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(commonConfig.getRetryPolicies(),
                                RetryPolicies::getPendingOrderStatusQueryRetryProfileOverride, RetryProfile::getDefault);
                        // A null expectedInvoiceId means the status query has no invoice to match
                        // against.
                        Long expectedInvoiceId = null;
                        // Set when the order status has to be checked with the server.
                        boolean shouldQueryStatus = false;
                        // Stays set only when a completed payment resolves the future asynchronously.
                        boolean resolvedByCompletion = true;
                        // A null result or a foreign request code means the payment activity did
                        // not report back normally.
                        if (result != null && result.getRequestCode() == BillingClientImplPrivonor.getPaymentRequestCode()) {
                            Logger.debug("Proxy activity received a payment result (resultCode=%d resultData=%s)",
                                    Integer.valueOf(result.getCode()), result.getData());
                            XPayments.Result parsedResult;
                            try {
                                parsedResult = XPayments.Result.fromResultIntent(result.getData());
                            } catch (Exception e) {
                                Logger.errorD(e,
                                        "Failed to parse the payment activity's result for a billing flow (sku=%s order_id=%d)",
                                        orderInfo.skuNe, orderInfo.orderId);
                                // A result that cannot be parsed is handled the same as no result,
                                // so the server decides the outcome.
                                parsedResult = null;
                            }
                            if (parsedResult == null) {
                                Logger.debug("Payment activity didn't return any result, will check order status with the server (sku=%s order_id=%d)..",
                                        orderInfo.skuNe, orderInfo.orderId);
                                resolvedByCompletion = false;
                                shouldQueryStatus = true;
                            } else if (parsedResult.getStatus() == XPayments.Status.COMPLETED) {
                                // Only the COMPLETED status finishes the flow locally. The future
                                // is completed asynchronously by the completion callbacks, not in
                                // this method.
                                FutureUtils.ifCompleted(purchaseManager.completeBillingFlow(parsedResult, orderInfo,
                                        bundleContentResolver,
                                        (info, invoiceId, maybe) -> _lambda$onProxyActivityClosed$8(info, invoiceId, maybe),
                                        BillingClientImplPrivonor.accessThreadPool(BillingClientImplPrivonor.this)),
                                        optional -> _lambda$onProxyActivityClosed$11(newFuture, orderInfo, optional),
                                        error -> _lambda$onProxyActivityClosed$12(orderInfo, newFuture, error),
                                        BillingClientImplPrivonor.accessThreadPool(BillingClientImplPrivonor.this).getExecutorService());
                            } else {
                                // A cancel from the UI is not final. The server is still asked,
                                // with the invoice id taken from the result when one is present,
                                // because the payment may have gone through anyway.
                                if (parsedResult.getStatus() == XPayments.Status.CANCELLED) {
                                    expectedInvoiceId = (Long) PrivonorUtils.extractInvoiceIdFromResult(parsedResult).orElse(null);
                                    Logger.debug("Payment activity has closed with `canceled`, but will double-check with the server (sku=%s order_id=%s expected_invoice_id=%s)",
                                            orderInfo.skuNe, orderInfo.orderId,
                                            Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"));
                                } else {
                                    Logger.debug("Payment activity has closed with an unknown result (status=%s), will check order status with the server (sku=%s order_id=%d)..",
                                            parsedResult.getStatus().toString(), orderInfo.skuNe, orderInfo.orderId);
                                }
                                resolvedByCompletion = false;
                                shouldQueryStatus = true;
                            }
                        } else if (result != null) {
                            Logger.errorD("Payments activity returned an unexpected request code (expected=%d actual=%d sku=%s order_id=%d)",
                                    BillingClientImplPrivonor.getPaymentRequestCode(), result.getRequestCode(),
                                    orderInfo.skuNe, orderInfo.orderId);
                            // A foreign request code fails the flow right away, without a server
                            // query.
                            FutureUtils.completeAsLeft(newFuture,
                                    Error.of("Payments activity closed unexpectedly (unexpected request code)")
                                    .toBillingResult());
                            expectedInvoiceId = null;
                            resolvedByCompletion = false;
                        } else {
                            // With no result at all, the outcome is left to the order status
                            // query.
                            Logger.errorD("Payments activity closed unexpectedly, checking order status with the server (sku=%s order_id=%d)..",
                                    orderInfo.skuNe, orderInfo.orderId);
                            expectedInvoiceId = null;
                            resolvedByCompletion = false;
                            shouldQueryStatus = true;
                        }
                        // recoverAsLeft turns an exception from the status query into a failed
                        // BillingResult, so newFuture is always completed.
                        if (shouldQueryStatus) {
                            FutureUtils.ifCompleted(FutureUtils.recoverAsLeft(BillingClientImplPrivonor.queryOrderStatus(orderInfo,
                                    expectedInvoiceId, sandboxEnabled, paymentsConfig.isQueryCancellationReasonEnabled(),
                                    bundleContentResolver, retryPolicy, retryCanceller,
                                    BillingClientImplPrivonor.accessThreadPool(BillingClientImplPrivonor.this)),
                                    error -> _lambda$onProxyActivityClosed$13(orderInfo, error),
                                    BillingClientImplPrivonor.accessThreadPool(BillingClientImplPrivonor.this).getExecutorService()),
                                    either -> _lambda$onProxyActivityClosed$14(newFuture, either),
                                    BillingClientImplPrivonor.accessThreadPool(BillingClientImplPrivonor.this).getExecutorService());
                        } else if (!resolvedByCompletion && !newFuture.isDone()) {
                            Logger.errorD("Payment future was not resolved by any branch (sku=%s order_id=%d)",
                                    orderInfo.skuNe, orderInfo.orderId);
                            FutureUtils.completeAsLeft(newFuture,
                                    Error.of("Payment flow ended in an unexpected state (sku=%s order_id=%d)",
                                    orderInfo.skuNe, orderInfo.orderId).toBillingResult());
                        }
                        // Detaches the navigation listener whatever the outcome, so listeners
                        // don't pile up across flows.
                        maybeNavigationEventListener.ifPresent(NavigationEventManager::removeListener);
                    } catch (Exception e) {
                        // An exception while handling the close fails the flow, which also
                        // unregisters the nonce and removes the listener again.
                        failPaymentFlow.accept(Error.of(e, "Payment flow could not be concluded (sku=%s order_id=%d)",
                                orderInfo.skuNe, orderInfo.orderId));
                    }
                }

                private static Maybe _lambda$onProxyActivityClosed$5(Maybe maybe) {
                    return maybe;
                }

                public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
                    com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
                    // A null intent starts nothing and returns without error, so no result will
                    // come back for that request code.
                    if (intent == null) {
                        return;
                    }
                    activity.startActivityForResult(intent, requestCode);
                }
            });
        } else {
            // If the connection is no longer authenticated once the order exists, the flow fails
            // with a wrong-state result and no activity is opened.
            FutureUtils.completeAsLeft(newFuture,
                    BillingResult.forWrongState("LaunchBillingFlow",
                    BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), billingConnectionStateInternal));
        }
    }
}
