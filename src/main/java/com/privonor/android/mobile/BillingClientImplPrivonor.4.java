package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import com.privonor.android.payments.XPayments;
import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.ui.ActivityOrientationLock;
import com.privonor.android.payments.ui.utils.NavigationEventManager;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Billing client that runs purchases through the XPayments pay station and reports the outcome on
 * a future of either a BillingResult or the invoice with its purchases.
 */
final class BillingClientImplPrivonor extends IBillingClientImpl {
    /**
     * Redirect target for the payment page. The internal flag records which factory made it, so
     * callers can tell a custom URI from an internal one.
     */
    static final class RedirectUrl {
        private final Uri uri;

        private final boolean internal;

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
     * Runs one payment. It opens a proxy activity, starts the pay station from it, and on close
     * asks the server for the invoice status to complete the future. The future is completed on
     * every path, including auth state errors and thrown exceptions.
     */
    private void launchWithPayload(final Activity context, final boolean isSandbox, final BillingFlowTokenParams params,
            final ConfigWithoutIntegration.Payments payments, final ConfigWithoutIntegration.Payments.EventListeners listeners, final Consumer<Error> errorConsumer,
            final String token, final CompletableFuture<Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>>> future, final ConfigWithoutIntegration.Common common,
            final AsyncRetryScheduler.Canceller canceller, final AuthPayload payload) {
        // The builder is built and then dropped, only to load the payments module ahead of the
        // real launch. Any exception is swallowed so this step can never stop the payment.
        Logger.debug("[LaunchBillingFlow] Warming up the payments module..");
        try {
            new XPayments.IntentBuilder(context)
                    .accessToken(new AccessToken("dummy"))
                    .isSandbox(isSandbox)
                    .setPayStationClosedCallback(closed -> onWarmupPayStationClosed(closed))
                    .build();
        } catch (Exception ignored) { }

        final IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();
        if (connectionState.isAuthenticated()) {
            final AccessToken paymentToken = new AccessToken(params.getPaymentToken());
            final ConfigWithoutIntegration.Payments.Activity paymentActivity = ActivityUtils.adjustForOptimalActivity(
                    context, payments.getActivity());
            final Optional<NavigationEventManager.IEventListener> eventListener = Optional.ofNullable(listeners)
                    .flatMap(listeners1 -> findLoadedListener(listeners1))
                    .map(loadedListener -> createNavigationEventListener(loadedListener));
            // The nonce links the registry entry with the failure callback. It is registered
            // before the proxy opens and unregistered first thing on close.
            final String paymentNonce = UUID.randomUUID().toString();
            final Consumer<Error> failPaymentFlow = error -> onPaymentFlowFailed(paymentNonce, eventListener, errorConsumer, error);

            PaymentFlowRegistry.registerPayment(paymentNonce, PaymentFlowRegistry.NonceType.NON_TAGGED);
            ProxyActivity.open(context, new ProxyActivity.IListener() {
                @Override
                public void onProxyActivityOpened(final Either<Error, Activity> either) {
                    try {
                        either.voidFold(error -> failPaymentFlow.accept(Error.of("Payment flow never got an activity to run in (token=%s error=%s)", token, error)), activity -> {
                            Logger.debug("Starting a proxy activity for payment (token=%s activity=%s)", token, paymentActivity);

                            // The navigation listener is added only once an activity exists. It is
                            // removed after close handling, which is as soon as the async status
                            // query has been started, not after it ends.
                            eventListener.ifPresent(NavigationEventManager::addListener);

                            final RedirectUrl redirectUrl = makePaymentRedirectUrl(activity, payments);
                            XPayments.IntentBuilder builder = XPayments.createIntentBuilder(activity)
                                    .accessToken(paymentToken)
                                    .isSandbox(isSandbox);
                            // Scheme and host are set only when the URI has them. A URI without
                            // one keeps the builder's default for that part.
                            if (redirectUrl.getUri().getScheme() != null) {
                                builder.setRedirectUriScheme(redirectUrl.getUri().getScheme());
                            }
                            if (redirectUrl.getUri().getHost() != null) {
                                builder.setRedirectUriHost(redirectUrl.getUri().getHost());
                            }
                            builder.setActivityType(ActivityUtils.convActivityToActivityType(paymentActivity));
                            builder.setForceSystemBrowser(paymentActivity.isSystem());
                            builder.setActivityOrientationLock(Optional.ofNullable(payments.getActivityOrientationLock())
                                    .flatMap(orientation -> {
                                        // 0 locks to portrait, 1 to landscape, anything else leaves it unlocked
                                        switch (orientation) {
                                        case 0:
                                            return Optional.of(ActivityOrientationLock.PORTRAIT);
                                        case 1:
                                            return Optional.of(ActivityOrientationLock.LANDSCAPE);
                                        default:
                                            return Optional.<ActivityOrientationLock>empty();
                                        }
                                    }).orElse(null));
                            builder.setTrustedWebActivityImage(paymentActivity.mapIfTrustedWebActivity(ActivityUtils::convertTWAActivityToImage));

                            // A null intent returns without starting anything, so no payment
                            // result comes back through this call.
                            startActivityForResultSafely(activity, builder.build(), getPaymentRequestCode());

                            if (listeners != null && listeners.getOpenedListener() != null) {
                                // The opened callback is posted to the main thread after the start
                                // call, whatever thread this runs on.
                                scheduleOnMainThread(() -> listeners.getOpenedListener().onOpened());
                            }
                        });
                    } catch (Exception ex) {
                        failPaymentFlow.accept(Error.of(ex, "Payment flow could not be started (token=%s)", token));
                    }
                }

                @Override
                public void onProxyActivityClosed(final ProxyActivity.Result result) {
                    try {
                        PaymentFlowRegistry.unregisterPayment(paymentNonce);

                        Maybe<Long> invoiceId = Maybe.none();
                        boolean resolveFuture = true;

                        // There are three close cases. A matching request code parses the result
                        // for an invoice id. Another request code fails at once with no server
                        // query. A null result still queries the server, without an invoice id.
                        if (result != null && result.getRequestCode() == getPaymentRequestCode()) {
                            Logger.debug("Proxy activity received a payment result (resultCode=%d resultData=%s)",
                                    result.getCode(), result.getData());
                            XPayments.Result paymentResult;
                            try {
                                paymentResult = XPayments.Result.fromResultIntent(result.getData());
                            } catch (Exception ex) {
                                Logger.errorD(ex, "Failed to parse the payment activity's result for a billing flow with the token (token=%s)", token);
                                // A result that fails to parse is treated like a missing one, so
                                // the status query runs on the token alone.
                                paymentResult = null;
                            }
                            invoiceId = Maybe.ofNullable(paymentResult).flatMap(PrivonorUtils::extractInvoiceIdFromResult);
                        } else if (result != null) {
                            Logger.errorD("Payments activity returned an unexpected request code (expected=%d actual=%d token=%s)",
                                    getPaymentRequestCode(), result.getRequestCode(), token);
                            resolveFuture = false;
                            FutureUtils.completeAsLeft(future, Error.of("Payments activity closed unexpectedly (unexpected request code)").toBillingResult());
                        } else {
                            Logger.errorD("Payments activity closed unexpectedly, checking invoice status with the server (token=%s)..", token);
                        }

                        if (resolveFuture) {
                            final AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(common.getRetryPolicies(),
                                    retryPolicies -> retryPolicies.getPendingOrderStatusQueryRetryProfileOverride(), RetryProfile::getDefault);
                            final Maybe<Long> _invoiceId = invoiceId;
                            // If the status query gives up, the response code depends on the
                            // config: 6 when cancellation reasons are enabled, else 1. That is the
                            // code onPurchaseFailed treats as a cancel.
                            FutureUtils.voidFold(FutureUtils.recoverAsLeft(queryInvoiceStatusAsync(paymentToken, invoiceId.orElse(null), isSandbox, retryPolicy, canceller, () -> Error.of("Payment flow has failed because invoice status couldn't be queried (expected_invoice_id=%s token=%s)",
                                    _invoiceId.map(String::valueOf).orElse("n/a"), paymentToken).toBillingResult(payments.isQueryCancellationReasonEnabled() ? 6 : 1),
                                    getThreadPool(BillingClientImplPrivonor.this)), throwable -> {
                                final Error error = Error.of(throwable, "Failed to query the invoice status (token=%s)", token);
                                Logger.errorD(error);
                                return error.toBillingResult();
                            }, getThreadPool(BillingClientImplPrivonor.this).getExecutorService()), invoiceInfoError -> {
                                // Code 1 is the cancel outcome, so it is logged as a warning.
                                // Every other code is logged as an error.
                                if (invoiceInfoError.getResponseCode() != 1) {
                                    Logger.errorD(invoiceInfoError.toString());
                                } else {
                                    Logger.warnD("Invoice status query failed: %s", invoiceInfoError.toString());
                                }
                                FutureUtils.completeAsLeft(future, invoiceInfoError);
                            }, invoiceInfo -> {
                                final XPayments.Status status;
                                // Any status other than DONE or CANCELED maps to UNKNOWN and ends
                                // in the failed or cancelled branches below.
                                switch (invoiceInfo.getStatus()) {
                                    case DONE:
                                        status = XPayments.Status.COMPLETED;
                                        break;
                                    case CANCELED:
                                        status = XPayments.Status.CANCELLED;
                                        break;
                                    default:
                                        Logger.debug("Unexpected invoice status: " + invoiceInfo.getStatus());
                                        status = XPayments.Status.UNKNOWN;
                                        break;
                                }
                                if (status == XPayments.Status.COMPLETED) {
                                    // A completed invoice with an order id has its order details
                                    // fetched under the same retry policy and canceller. Without
                                    // an order id it goes to the branch after this one.
                                    OptionalUtils.voidFold(invoiceInfo.getCompletedOrderId(), orderId -> FutureUtils.voidFold(FutureUtils.recoverAsLeft(FutureUtils.runWithRetry(() -> {
                                        return FutureUtils.mapLeft(Server.queryOrderDetailsAsync(orderId, getIntegration(BillingClientImplPrivonor.this).getAuthentication().getProjectId(), paymentToken, getThreadPool(BillingClientImplPrivonor.this).getExecutorService()), Error::toBillingResult, getThreadPool(BillingClientImplPrivonor.this).getExecutorService());
                                    }, retryPolicy, canceller, getThreadPool(BillingClientImplPrivonor.this).getExecutorService()), throwable -> {
                                        final Error error = Error.of(throwable, "Failed to query information for an order (token=%s)", token);
                                        Logger.errorD(error);
                                        return error.toBillingResult();
                                    }, getThreadPool(BillingClientImplPrivonor.this).getExecutorService()), error -> {
                                        final Error error2 = Error.of("Failed to query information for an order (token=%s):\n  %s", token, error.getDebugMessage());
                                        Logger.errorD(error2);
                                        FutureUtils.completeAsLeft(future, error2.toBillingResult());
                                    }, result1 -> OptionalUtils.voidFold(result1.getItems().stream().findFirst(), item -> {
                                        future.complete(createSinglePurchaseResult(new OrderInfo(orderId, paymentToken,
                                                        item.getSkuNe(), item.getQuantity(), params.getDeveloperPayload(),
                                                        null, null, null, paymentActivity), invoiceInfo.getInvoiceId())
                                                .mapRight(purchases -> Pair.create(invoiceInfo, purchases)));
                                    }, () -> {
                                        final Error error = Error.of("Payment status doesn't contain the item information (token=%s)", token);
                                        Logger.errorD(error);
                                        FutureUtils.completeAsLeft(future, error.toBillingResult());
                                    }), getThreadPool(BillingClientImplPrivonor.this).getExecutorService()), () -> {
                                        // The per-call override, when set, wins over the config
                                        // flag.
                                        if (Optional.ofNullable(params.getInvokePurchasesUpdatedIfOrderIdMissingOverride())
                                                .orElse(payments.isInvokePurchasesUpdatedIfOrderIdMissing())) {
                                            final long invoiceId1 = invoiceInfo.getInvoiceId();
                                            // The invoice id is passed as both signature
                                            // arguments. A null signature fails the flow rather
                                            // than creating an unsigned purchase.
                                            final UUID signature = Purchase.generateSignature(invoiceId1, invoiceId1);

                                            if (signature != null) {
                                                future.complete(Purchase.create(null, 1,
                                                                Purchase.Origin.LIVE, System.currentTimeMillis(), signature, invoiceId1,
                                                                -1L, params.getDeveloperPayload(), null, null, null,
                                                                null, null, null)
                                                        .mapBoth(Error::toBillingResult, purchase -> Pair.create(invoiceInfo,
                                                                Collections.singletonList(purchase))));
                                            } else {
                                                FutureUtils.completeAsLeft(future, Error.of("Failed to generate a purchase signature for a customized payment token without an order ID (invoice_id=%d token=%s)",
                                                        invoiceId1, token).toBillingResult());
                                            }
                                        } else {
                                            // Success with an empty list. onPurchaseSucceeded then
                                            // skips onPurchasesUpdated but still fires the
                                            // completed listener.
                                            FutureUtils.completeAsRight(future, Pair.create(invoiceInfo, Collections.emptyList()));
                                        }
                                    });
                                } else if (payments.isQueryCancellationReasonEnabled() && invoiceInfo.getInvoiceId() != -1L) {
                                    FutureUtils.completeAsLeft(future, Error.of("Payment flow has failed (token=%s status=%s)", token, invoiceInfo.getStatus())
                                            .toBillingResult(6));
                                } else {
                                    FutureUtils.completeAsLeft(future, Error.of("Payment flow has been canceled (token=%s)", token).toBillingResult(1));
                                }
                            }, getThreadPool(BillingClientImplPrivonor.this).getExecutorService());
                        } else if (!future.isDone()) {
                            Logger.errorD("Payment future was not resolved by any branch (token=%s)", token);
                            FutureUtils.completeAsLeft(future, Error.of("Payment flow ended in an unexpected state (token=%s)", token).toBillingResult());
                        }

                        eventListener.ifPresent(NavigationEventManager::removeListener);
                    } catch (Exception ex) {
                        failPaymentFlow.accept(Error.of(ex, "Payment flow could not be concluded (token=%s)", token));
                    }
                }

                private void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
                    com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
                    if (intent == null) {
                        return;
                    }
                    activity.startActivityForResult(intent, requestCode);
                }
            });
        } else {
            // When not authenticated, no proxy activity is opened and the future fails with a
            // wrong-state result.
            FutureUtils.completeAsLeft(future, BillingResult.forWrongState("LaunchBillingFlow",
                    BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), connectionState));
        }
    }

    private void launchWithAuthResult(final Either<BillingResult, AuthPayload> authStateOrPayload,
            final CompletableFuture<Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>>> future, final Activity context,
            final boolean isSandbox, final BillingFlowTokenParams params, final ConfigWithoutIntegration.Payments payments, final ConfigWithoutIntegration.Payments.EventListeners listeners,
            final Consumer<Error> failPaymentFlow, final String token, final ConfigWithoutIntegration.Common common, final AsyncRetryScheduler.Canceller canceller) {
        try {
            // An auth failure result goes straight to the future. Only a payload goes on to
            // launch.
            authStateOrPayload.voidFold(authState -> completeWithBillingResult(future, authState),
                authPayload -> launchWithPayload(context, isSandbox, params, payments, listeners, failPaymentFlow, token, future, common, canceller,
                        authPayload));
        } catch (Exception ex) {
            failPaymentFlow.accept(Error.of(ex, "Payment flow could not be set up (token=%s)", token));
        }
    }

    private void launchOnMainThread(final CompletableFuture<Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>>> future, final Activity context,
            final boolean isSandbox, final BillingFlowTokenParams params, final ConfigWithoutIntegration.Payments payments, final ConfigWithoutIntegration.Payments.EventListeners listeners,
            final Consumer<Error> failPaymentFlow, final String token, final ConfigWithoutIntegration.Common common, final AsyncRetryScheduler.Canceller canceller,
            final Either<BillingResult, AuthPayload> authStateOrPayload) {
        // The launch is posted to the main thread because it opens activities.
        scheduleOnMainThread(() -> launchWithAuthResult(authStateOrPayload, future, context, isSandbox, params, payments,
                listeners, failPaymentFlow, token, common, canceller));
    }

    private static void logVerbose(final String message) {
        Logger.verbose(message);
    }

    private void onPurchaseFailed(Supplier<Error> cancelledError, ConfigWithoutIntegration.Payments.EventListeners listeners,
            BillingResult billingResult) {
        // Identity comparison: only the USER_CANCELED instance gets the caller's cancel message,
        // and it keeps its response code. Other results pass through unchanged.
        final BillingResult resultWithError = billingResult == BillingResultHelper.USER_CANCELED ? cancelledError.get()
                .toBillingResult(billingResult.getResponseCode()) : billingResult;

        getListener().onPurchasesUpdated(resultWithError, null);
        // Any result with code 1 fires the cancelled listener, whether or not its message was
        // replaced above.
        if (billingResult.getResponseCode() == 1) {
            if (listeners != null && listeners.getCancelledListener() != null) {
                listeners.getCancelledListener().onCancelled();
            }
        }
    }

    private void onPurchaseSucceeded(ConfigWithoutIntegration.Payments.EventListeners listeners,
            Pair<Server.OrderStatusInfo.Invoice, List<Purchase>> info) {
        // An empty list means the payment succeeded without an order id. Nothing is delivered to
        // onPurchasesUpdated in that case.
        if (!info.second.isEmpty()) {
            getListener().onPurchasesUpdated(BillingResultHelper.OK, info.second);
        } else {
            Logger.info("[LaunchBillingFlow] Payment was successful, the result came without a valid order ID and will likely be handled on the developer's backend (invoice_id=%d)",
                    info.first.getInvoiceId());
        }
        if (listeners != null && listeners.getCompletedListener() != null) {
            listeners.getCompletedListener().onCompleted();
        }
    }

    private void handleResult(Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>> result,
            Supplier<Error> cancelledError, ConfigWithoutIntegration.Payments.EventListeners listeners) {
        result.voidFold(billingResult -> onPurchaseFailed(cancelledError, listeners, billingResult),
                info -> onPurchaseSucceeded(listeners, info));
    }

    private static AsyncRetryScheduler.Canceller createCanceller(BillingFlowCanceller outerCanceller,
                                                                 BillingFlowCanceller canceller) {
        final AsyncRetryScheduler.Canceller canceller1 = new AsyncRetryScheduler.Canceller();

        // Cancelling the outer canceller also cancels the returned one, which stops pending
        // retries of the status and order queries.
        outerCanceller.setCallback(canceller1::cancel);
        return canceller1;
    }

    private void handleResultIfConnected(Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>> result,
            Supplier<Error> cancelledError, ConfigWithoutIntegration.Payments.EventListeners listeners) {
        // After the connection is closed the result is dropped, and no listener is invoked.
        getBillingConnectionStateInternal().ifNotClosed(() -> handleResult(result, cancelledError, listeners));
    }
}
