package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

final class BillingClientImplPrivonor extends IBillingClientImpl {
    /**
     * The field is volatile because it is read outside the synchronized block, both here and by
     * the rejection path.
     */
    private volatile IBillingConnectionStatePrivonor connectionState = BillingConnectionStatePrivonor.Disconnected.getInstance();
    private final ThreadPool threadPool;

    static final class CustomParams {
        static final String CUSTOM_USER_ID = "custom_user_id";
        static final String CUSTOM_PAYLOAD = "custom_payload";
        static final String CUSTOM_EXTERNAL_TRANSACTION_ID = "custom_etid";
        static final String CUSTOM_TRACKING_ID = "custom_tid";
        static final String CUSTOM_OBFUSCATED_ACCOUNT_ID = "custom_oaid";
        static final String CUSTOM_OBFUSCATED_PROFILE_ID = "custom_opid";
    }

    @Override
    public void startConnection(BillingClientStateListener billingClientStateListener) {
        final ConfigWithoutIntegration.Common commonConfig = getConfig().getCommon();
        final StartStopWatch startStopWatch = commonConfig.isDebugEnabled() ? new StartStopWatch() : null;

        final CompletableFuture startConnectionFuture = new CompletableFuture<>();

        // The result handler is attached before the state check, so the listener is notified on
        // both paths. This includes the rejection path, which completes the future at once. The
        // listener always runs on the pool's executor, never on the caller's thread.
        FutureUtils.ifCompleted(
                startConnectionFuture,
                (result) -> handleStartConnectionResult(billingClientStateListener, startStopWatch, commonConfig, (Optional) result),
                threadPool.getExecutorService()
        );

        // The check and the switch to Connecting happen under one lock, so only one of two
        // concurrent callers starts initialization. The other caller gets WrongConnectionState.
        synchronized (this) {
            if (getBillingConnectionStateInternal().isDisconnected()) {
                Logger.verbose("Client has started the initialization process (version: %s)", "3.0.57");
                setBillingConnectionState(BillingConnectionStatePrivonor.Connecting.getInstance());
                CompletableFuture
                        .runAsync(() -> runConnectionInit(startConnectionFuture), threadPool.getExecutorService());
            } else {
                // This captures the state at the moment of rejection, so the listener can report
                // which state blocked the connection.
                startConnectionFuture.complete(Optional.of(Either.left(new WrongConnectionState(connectionState))));
            }
        }
    }

    @FunctionalInterface
    interface AuthenticationCall {
        CompletableFuture<Either<BillingResult, AuthPayload>> authenticate(
                IAuthentication auth,
                Context context,
                ThreadPool threadPool,
                JWTCache cache
        );
    }

    /**
     * This holds the connection state that caused startConnection to be refused.
     */
    private static final class WrongConnectionState {
        final IBillingConnectionState connectionState;

        WrongConnectionState(IBillingConnectionState connectionState) {
            this.connectionState = connectionState;
        }
    }

    private static final class BundleContentLeaf {
        private final String sku;
        private final int quantity;

        BundleContentLeaf(String sku, int quantity) {
            this.sku = sku;
            this.quantity = quantity;
        }

        /**
         * These accessors are static so they can be used as method references on
         * BundleContentLeaf.
         */
        static int getQuantity(BundleContentLeaf content) {
            return content.quantity;
        }

        static String getSku(BundleContentLeaf content) {
            return content.sku;
        }
    }

    @Override
    public void validateAsync(ValidateParams validateParams, ValidateResponseListener responseListener) {
        // A closed client returns without ever calling responseListener, so callers get no
        // callback in that state.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }

        final StartStopWatch startStopWatch = getConfig().getCommon().isDebugEnabled() ? new StartStopWatch() : null;

        final CompletableFuture<Either<BillingResult, AuthPayload>> authenticationFuture = authenticateAsync(
                startStopWatch != null
                        ? BillingClientImplPrivonor::startValidateWatch
                        : null
        );


        final CompletableFuture validateFuture = FutureUtils.flatMapRight(
                authenticationFuture,
                (payload) -> validatePayload(validateParams, startStopWatch, payload),
                threadPool.getExecutorService()
        );

        FutureUtils.ifCompleted(
                validateFuture,
                (result) -> onValidateResult(startStopWatch, responseListener, (Either) result),
                threadPool.getExecutorService()
        );
    }

    @Override
    public BillingResult launchBillingFlow(
            Activity activity,
            BillingFlowParams billingFlowParams
    ) {
        if (getBillingConnectionStateInternal().isClosed()) {
            return BillingResultHelper.SERVICE_DISCONNECTED;
        }

        final List<BillingFlowParams.ProductDetailsParams> products = billingFlowParams.productDetailsParamsList;
        // Exactly one product is accepted. An empty list and a list of two or more products are
        // rejected before any work starts.
        if (products.isEmpty()) {
            return BillingResultHelper.EMPTY_SKU_LIST;
        }

        if (products.size() > 1) {
            return BillingResultHelper.MULTI_ITEM_PURCHASES_UNSUPPORTED;
        }

        final ConfigWithoutIntegration.Common commonConfig = getConfig().getCommon();
        final ConfigWithoutIntegration.Payments paymentsConfig = getConfig().getPayments();
        // The stopwatch exists only in debug mode. When it is null, authenticateAsync gets no
        // watch callback.
        final StartStopWatch startStopWatch = commonConfig.isDebugEnabled() ? new StartStopWatch() : null;

        final boolean isSandboxEnable = commonConfig.isSandboxEnabled();

        final ProductDetails productDetails = products.get(0).getProductDetails();

        // Virtual currency can't be bought directly; it has to be bought as a currency package
        if ("virtual_currency".equals(productDetails.getProductType())) {
            Logger.warn(
                    "[LaunchBillingFlow] Rejecting a direct virtual currency purchase (sku=%s); use virtual currency package (a currency bundle) instead.",
                    productDetails.getProductId()
            );
            return BillingResultHelper.VIRTUAL_CURRENCY_NOT_PURCHASABLE;
        }

        // The guard skips building the optional values and strings when debug logging is off.
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            // One-time offer details may be absent. In that case each price field is logged as
            // "n/a".
            final Optional<ProductDetails.OneTimePurchaseOfferDetails> maybeOneTime =
                    Optional.ofNullable(productDetails.getOneTimePurchaseOfferDetails());
            Logger.debug(
                    "[LaunchBillingFlow] Sandbox: %b\n\tSku: %s\n\tPrice: %s\n\tCurrency: %s\n\tPriceMicros: %s",
                    isSandboxEnable,
                    productDetails.getProductId(),
                    maybeOneTime.map(ProductDetails.OneTimePurchaseOfferDetails::getFormattedPrice).orElse("n/a"),
                    maybeOneTime.map(ProductDetails.OneTimePurchaseOfferDetails::getPriceCurrencyCode).orElse("n/a"),
                    maybeOneTime.map(ProductDetails.OneTimePurchaseOfferDetails::getFullPriceAmountMicros)
                            .map(String::valueOf)
                            .orElse("n/a")
            );
        }

        final Supplier<Error> defaultPurchasingError = () -> createErrorFor(productDetails);

        // immediate cancellation check
        final BillingFlowCanceller billingFlowCanceller = billingFlowParams.getCanceller();
        // If the flow was already cancelled, the product's default error is returned at once and
        // authentication is never started.
        if (billingFlowCanceller != null && billingFlowCanceller.isCancelled()) {
            return defaultPurchasingError
                    .get()
                    .toBillingResult(1);
        }

        // This is null when no canceller was supplied, and it is passed on as null.
        final AsyncRetryScheduler.Canceller canceller = Optional.ofNullable(billingFlowCanceller)
                .map((b) -> mapCanceller(billingFlowCanceller, b))
                .orElse(null);

        // client-side generated id of this billing flow
        final String billingFlowId = UUID.randomUUID().toString();

        final ConfigWithoutIntegration.Payments.EventListeners eventListeners = paymentsConfig.getEventListeners();

        final CompletableFuture<Either<BillingResult, AuthPayload>> authenticationFuture = authenticateAsync(
                startStopWatch != null
                        ? BillingClientImplPrivonor::startLaunchWatch
                        : null
        );


        final CompletableFuture checkoutOrCountryFuture = FutureUtils.flatMapRight(
                authenticationFuture,
                new BillingFlowFunction(this, activity, paymentsConfig, products, billingFlowParams, commonConfig, billingFlowId, startStopWatch, canceller),
                threadPool.getExecutorService()
        );

        final CompletableFuture result = new CompletableFuture<>();
        final Consumer<Error> onError = (error) -> completeWithError(result, error);

        // Any exception from authentication or the billing flow is turned into a left
        // BillingResult. This means PurchaseResultConsumer still runs when the chain fails.
        final CompletableFuture flowResultFuture = FutureUtils.recoverAsLeft(
                checkoutOrCountryFuture,
                (e) -> toBillingResultOnError(productDetails, (Throwable) e),
                threadPool.getExecutorService()
        );

        FutureUtils.ifCompleted(
                flowResultFuture,
                new PurchaseResultConsumer(this, result, eventListeners, billingFlowId, onError, activity, isSandboxEnable, paymentsConfig, commonConfig, canceller, productDetails),
                threadPool.getExecutorService()
        );

        FutureUtils.ifCompleted(
                result,
                (a) -> onPurchaseResult(startStopWatch, defaultPurchasingError, eventListeners, (Either) a),
                threadPool.getExecutorService()
        );

        // OK only means the flow was scheduled. The real outcome arrives later through the result
        // future and the event listeners.
        return BillingResultHelper.OK;
    }

    /**
     * This keeps the authentication payload and drops the Unit result of a step chained after it.
     */
    private static AuthPayload keepPayload(AuthPayload payload, Unit unit) {
        return payload;
    }

    private static void ignoreFlag(boolean flag) {}

    /**
     * The constructor is private, so the internal flag is set only through forCustom (false) or
     * forInternal (true).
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

}
