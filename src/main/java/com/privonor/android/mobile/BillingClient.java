package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BillingClient
{
	@Retention(RetentionPolicy.RUNTIME)
	public @interface BillingResponseCode
	{
		/**
		 * Success response code.
		 */
		int OK = 0;

		/**
		 * Generic error response code.
		 */
		int ERROR = 6;

		/**
		 * Response code denoting that the requested feature is not supported.
		 */
		int FEATURE_NOT_SUPPORTED = -2;

		/**
		 * Error response code denoting that attempted operation is forbidden for an item, which was
		 * already purchased.
		 */
		int ITEM_ALREADY_OWNED = 7;

		/**
		 * Error response code denoting that attempted operation is forbidden for an item, which is
		 * not purchased.
		 */
		int ITEM_NOT_OWNED = 8;

		/**
		 * Response code denoting that requested item is not available for purchase.
		 */
		int ITEM_UNAVAILABLE = 4;

		/**
		 * Network connection error.
		 */
		int NETWORK_ERROR = 12;

		int SERVICE_DISCONNECTED = -1;

		int SERVICE_UNAVAILABLE = 2;

		/**
		 * The factory returns this code when no integration could be created.
		 */
		int BILLING_UNAVAILABLE = 3;

		/**
		 * Response code indicating that the user pressed the back or canceled a dialog. This
		 * situation is expected and should be treated as a normal occurrence, not as an error.
		 */
		int USER_CANCELED = 1;

		/**
		 * Response code denoting that some developer error occurred, e.g. some of the provided
		 * parameters are invalid.
		 */
		int DEVELOPER_ERROR = 5;
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface ConnectionState
	{
		/**
		 * There is no active connection to the billing service.
		 */
		int DISCONNECTED = 0;

		/**
		 * The connection to the billing service is being established.
		 */
		int CONNECTING = 1;

		/**
		 * State of the connected BillingClient.
		 */
		int CONNECTED = 2;

		/**
		 * State of BillingClient after the connection has been closed.
		 */
		int CLOSED = 3;
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface FeatureType
	{
		/**
		 * Feature for indicating whether billing service supports in-app messaging.
		 */
		String IN_APP_MESSAGING = "bbb";

		/**
		 * Feature for indicating whether alternative billing only is supported.
		 */
		String ALTERNATIVE_BILLING_ONLY = "jjj";

		/**
		 * Feature for indicating whether the BillingConfig API is supported.
		 */
		String BILLING_CONFIG = "ggg";

		/**
		 * Feature for {@link BillingClient#queryProductDetailsAsync} to show in-app products details.
		 */
		String PRODUCT_DETAILS = "fff";

		/**
		 * Feature for checking support of subscriptions.
		 */
		String SUBSCRIPTIONS = "subscriptions";

		/**
		 * Feature for checking support of subscription upgrades and downgrades.
		 */
		String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";

		/**
		 * Feature for checking support of subscription price change confirmation.
		 */
		String PRICE_CHANGE_CONFIRMATION = "priceChangeConfirmation";
	}

	/**
	 * Given in seconds as a float and converted to milliseconds when build() waits.
	 */
	private final static float ASYNC_BUILD_TIMEOUT_IN_SECS = 30f;

	private final static boolean DEFAULT_EXTERNAL_PURCHASING_ENABLED = true;

	private final static boolean DEFAULT_PENDING_PURCHASES_ENABLED = true;

	/**
	 * The context is not checked here; a null context fails later in buildAsync.
	 */
	public static Builder newBuilder(Context context)
	{
		return new Builder(context);
	}

	void acknowledgePurchase(final AcknowledgePurchaseParams acknowledgePurchaseParams, final AcknowledgePurchaseResponseListener listener)
	{
		impl.acknowledgePurchase(acknowledgePurchaseParams, listener);
	}

	public void validateAsync(ValidateParams params,  ValidateResponseListener listener)
	{
		impl.validateAsync(params, listener);
	}

	public void consumeAsync(final ConsumeParams consumeParams, final ConsumeResponseListener listener)
	{
		impl.consumeAsync(consumeParams, listener);
	}

	public void endConnection()
	{
		impl.endConnection();
	}

	public void getAuthenticationToken(IAuthenticationTokenCallback callback)
	{
		impl.getAuthenticationToken(callback);
	}

	void getBillingConfigAsync(final GetBillingConfigParams params, final BillingConfigResponseListener listener)
	{
		impl.getBillingConfigAsync(params, listener);
	}

	@ConnectionState
	public int getConnectionState()
	{
		IBillingConnectionState state = impl.getBillingConnectionState();
		// The first true check wins, so any state that is not disconnected, connecting or
		// connected is reported as CLOSED.
		if (state.isDisconnected())
			return ConnectionState.DISCONNECTED;
		else if (state.isConnecting())
			return ConnectionState.CONNECTING;
		else if (state.isConnected())
			return ConnectionState.CONNECTED;
		else
			return ConnectionState.CLOSED;
	}

	public BillingResult isFeatureSupported(@FeatureType final String feature)
	{
		return impl.isFeatureSupported(feature);
	}

	public boolean isReady()
	{
		// Ready means CONNECTED only, so a client that is still CONNECTING counts as not ready.
		return getConnectionState() == ConnectionState.CONNECTED;
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams)
	{
		return impl.launchBillingFlow(activity, billingFlowParams);
	}

	/**
	 * Launches a billing flow based on a payment token.
	 *
	 * @return the result of launching the billing flow.
	 */
	public BillingResult launchBillingFlow(Activity activity, String token, String developerPayload)
	{
		// Any exception, whether from building the params or from the launch, becomes an error
		// BillingResult instead of propagating.
		try {
			BillingFlowTokenParams params = BillingFlowTokenParams.newBuilder().setPaymentToken(token).setDeveloperPayload(developerPayload).build();
			return impl.launchBillingFlow(activity, params);
		} catch (Exception e) {
			return Error.of(e, "Failed to launch a token based billing flow (token=%s)", token).toBillingResult();
		}
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowTokenParams params)
	{
		return impl.launchBillingFlow(activity, params);
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
	{
		impl.queryProductDetailsAsync(params, listener);
	}

	void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener)
	{
		impl.queryPurchaseHistoryAsync(params, listener);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
	{
		impl.queryPurchasesAsync(params, listener);
	}

	public void startConnection(BillingClientStateListener listener)
	{
		impl.startConnection(listener);
	}

	/**
	 * Builder class for {@link BillingClient}
	 */
	public static final class Builder
	{
		private Config config;

		private PurchasesUpdatedListener listener;

		/**
		 * Both flags start true, and buildAsync rejects the builder if either one is false.
		 */
		private boolean pendingPurchasesEnabled = true;

		private boolean externalPurchasingEnabled = true;

		private final Context context;

		private Builder(Context context) {
			this.context = context;
		}

		// Blocks until the asynchronous build completes or times out.
		public BillingClient build() throws IllegalArgumentException
		{
			// Turns buildAsync's callbacks into a value the caller can wait on: Left holds the
			// failure result and Right holds the created client.
			CompletableFuture<Either<BillingResult, BillingClient>> buildAsyncFuture = new CompletableFuture<>();
			buildAsync(new IBillingClientCreateListener()
			{
				@Override
				public void onBillingClientCreateFailed(BillingResult billingResult)
				{
					FutureUtils.completeAsLeft(buildAsyncFuture, billingResult);
				}

				@Override
				public void onBillingClientCreated(BillingClient billingClient)
				{
					FutureUtils.completeAsRight(buildAsyncFuture, billingClient);
				}
			});

			try {
				// The 30-second timeout is 30f * 1000f = 30000 ms, and the calling thread blocks
				// for up to that long.
				Either<BillingResult, BillingClient> result = buildAsyncFuture.get((long) (ASYNC_BUILD_TIMEOUT_IN_SECS * 1000f), TimeUnit.MILLISECONDS);
				// A failed build surfaces as an exception carrying the result's debug message,
				// never as a null client.
				if (result.isLeft())
					throw new IllegalArgumentException(result.getLeft().getDebugMessage());
				return result.getRight();
			} catch (TimeoutException ex) {
				throw new IllegalArgumentException("Billing client creation has been going on for too long.");
			} catch (ExecutionException | InterruptedException ex) {
				Logger.errorD("An exception has occurred, while building a billing client", ex);
				throw new IllegalArgumentException("Billing client creation has encountered an internal unrecoverable error.");
			}
		}

		public void buildAsync(IBillingClientCreateListener listener)
		{
			// Checks run in this order and only the first failure is reported, always with
			// DEVELOPER_ERROR. When any check fails, no client is created and none of the setup
			// below runs.
			if (context == null)
				listener.onBillingClientCreateFailed(BillingResult.create(BillingResponseCode.DEVELOPER_ERROR, "A valid Context is required."));
			else if (!pendingPurchasesEnabled)
				listener.onBillingClientCreateFailed(BillingResult.create(BillingResponseCode.DEVELOPER_ERROR, "Pending purchases for one-time products must be enabled."));
			else if (!externalPurchasingEnabled)
				listener.onBillingClientCreateFailed(BillingResult.create(BillingResponseCode.DEVELOPER_ERROR, "External purchasing must be enabled using `Builder.enableExternalPurchasing()`."));
			else if (this.listener == null)
				listener.onBillingClientCreateFailed(BillingResult.create(BillingResponseCode.DEVELOPER_ERROR, "A valid listener for purchase updates is required."));
			else if (config == null)
				listener.onBillingClientCreateFailed(BillingResult.create(BillingResponseCode.DEVELOPER_ERROR, "A valid configuration is required."));
			else {
				// The order matters here: the logger is initialized from the config before the
				// config itself is logged below.
				PaymentFlowRegistry.markProcessAlive();

				Logger.init(config.getCommon().getLogLevel());
				PaymentRedirectPreferences.persist(context, config.getPayments().isRedirectAppRelaunchEnabled());

				Logger.debug(config.toString());

				// Each build gets its own pool, which is handed to the implementation through its
				// args.
				ThreadPool threadPool = new ThreadPool();

				// The create listener gets exactly one callback once the factory future completes,
				// with the pool's executor service passed for running it.
				FutureUtils.ifCompleted(
					BillingClientFactory.create(new BillingClientImplArgs(config, context, threadPool, this.listener)),
					either -> either.voidFold(
						listener::onBillingClientCreateFailed,
						impl -> listener.onBillingClientCreated(new BillingClient(impl))
					),
					threadPool.getExecutorService()
				);
			}
		}

		/**
		 * Package-private, and returns the same builder for chaining.
		 */
		Builder enableExternalPurchasing()
		{
			externalPurchasingEnabled = true;
			return this;
		}

		/**
		 * Enables pending purchases support.
		 */
		Builder enablePendingPurchases() {
			pendingPurchasesEnabled = true;
			return this;
		}

		public Builder setConfig(Config config) {
			this.config = config;
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			this.listener = listener;
			return this;
		}
	}

	/**
	 * The TYPE_USE target lets this annotate type uses, not only declarations.
	 */
	@Target(ElementType.TYPE_USE)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ProductType
	{
		/**
		 * Type of regular in-app products.
		 */
		String INAPP = "inapp";

		/**
		 * Type of subscription products.
		 */
		String SUBS = "subs";

		String VIRTUAL_CURRENCY = "virtual_currency";

		String BUNDLE = "bundle";

		String PLAY_PASS_SUBS = "play_pass_subs";
	}

	/**
	 * Every operation delegates to this implementation, which the factory chose.
	 */
	private final IBillingClientImpl impl;

	/**
	 * Only Builder.buildAsync creates instances, by wrapping a successfully created
	 * implementation.
	 */
	private BillingClient(IBillingClientImpl impl)
	{
		this.impl = impl;
	}
}
