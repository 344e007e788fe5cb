/*
 * Base for the integrations that BillingClient delegates to. It keeps the config, context and
 * purchases listener taken from the construction arguments and leaves every billing operation
 * abstract. Subclasses read these shared values through the package-private getters, post
 * callbacks with scheduleOnMainThread, and expose their lifecycle through
 * getBillingConnectionState.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

/** One integration behind {@link BillingClient}. */
abstract class IBillingClientImpl {
    private final ConfigWithoutIntegration config;
    private final Context context;
    private final PurchasesUpdatedListener listener;

    /**
     * The three values are read from the argument object once, here, and kept in final fields.
     */
    IBillingClientImpl(BillingClientImplArgsBase<ConfigWithoutIntegration> base) {
        this.config = base.getConfig();
        this.context = base.getContext();
        this.listener = base.getListener();
    }

    ConfigWithoutIntegration getConfig() {
        return config;
    }

    Context getContext() {
        return context;
    }

    PurchasesUpdatedListener getListener() {
        return listener;
    }

    /**
     * Delegates to MainThreadScheduler, so subclasses can deliver listener results on the main
     * thread.
     */
    void scheduleOnMainThread(Runnable runnable) {
        MainThreadScheduler.schedule(runnable);
    }

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void validateAsync(ValidateParams params, ValidateResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract void endConnection();

    public abstract void getAuthenticationToken(IAuthenticationTokenCallback callback);

    public abstract void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener);

    /**
     * Protected, unlike the operations, so only subclasses and this package see where the
     * connection is in its life.
     */
    protected abstract IBillingConnectionState getBillingConnectionState();

    /**
     * The feature must be one of the BillingClient.FeatureType values; the answer comes back
     * directly, not through a listener.
     */
    public abstract BillingResult isFeatureSupported(@BillingClient.FeatureType String feature);

    /**
     * Both overloads start a purchase flow, from product parameters or from a token, and answer
     * synchronously.
     */
    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowTokenParams params);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void startConnection(BillingClientStateListener listener);
}
