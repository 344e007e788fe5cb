package com.privonor.android.mobile;

/**
 * A {@linkplain IBillingClientImpl billing client implementation} for integration with Google Play.
 *
 * @see IBillingClientImpl
 */
abstract class IBillingClientImplGooglePlay extends IBillingClientImpl {

    /**
     * Volatile so a state set by setBillingConnectionState on one thread is seen by readers on
     * other threads without locking. Every instance starts as the shared Disconnected instance.
     */
    private volatile BillingConnectionStateGooglePlay connectionState = BillingConnectionStateGooglePlay.Disconnected.getInstance();

    private final GooglePlayBillingClient googlePlayBillingClient;

    /**
     * Constructs the Google Play implementation with the given {@code Google Play} integration.
     *
     * @param googlePlayBillingClient the {@code Google Play} integration interface instance.
     */
    protected IBillingClientImplGooglePlay(
            GooglePlayBillingClient googlePlayBillingClient,
            BillingClientImplArgsBase<ConfigWithoutIntegration> baseArgs) {
        super(baseArgs);
        this.googlePlayBillingClient = googlePlayBillingClient;
    }

    @Override
    public void getAuthenticationToken(IAuthenticationTokenCallback callback) {
        // Google Play gives no authentication token, so the callback always gets NOT_SUPPORTED
        // with a null token. It is scheduled on the main thread, never called from inside this
        // method.
        scheduleOnMainThread(() -> callback.onAuthenticationTokenReceived(
                BillingResultHelper.NOT_SUPPORTED,
                null));
    }

    @Override
    protected IBillingConnectionState getBillingConnectionState() {
        return getBillingConnectionStateInternal();
    }

    protected BillingConnectionStateGooglePlay getBillingConnectionStateInternal() {
        return connectionState;
    }

    protected GooglePlayBillingClient getGooglePlayBillingClient() {
        return googlePlayBillingClient;
    }

    protected void setBillingConnectionState(BillingConnectionStateGooglePlay connectionState) {
        this.connectionState = connectionState;
    }

}
