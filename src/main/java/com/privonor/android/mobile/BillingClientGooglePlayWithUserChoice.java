/*
 * Wraps a Google Play client built in user choice billing mode, plus its configuration, as an
 * IBillingClientImplGooglePlay. It receives the event sinks that the factory wired to the client's
 * purchase and user choice listeners. Query and flow methods return the shared NOT_SUPPORTED
 * result, and methods that take a listener return without calling it.
 */
package com.privonor.android.mobile;

import android.app.Activity;

final class BillingClientGooglePlayWithUserChoice extends IBillingClientImplGooglePlay
{
	private final Config.Integration.GooglePlay.WithUserChoice withUserChoice;

	BillingClientGooglePlayWithUserChoice(
		Config.Integration.GooglePlay.WithUserChoice withUserChoice,
		GooglePlayBillingClient googlePlayClient,
		BillingClientImplArgsBase<ConfigWithoutIntegration> baseArgs,
		CachedTrigger disconnectListenerTrigger,
		CachedSinkWithPayload<GooglePlayPurchasesUpdatePayload> purchasesUpdateEvent,
		CachedSinkWithPayload<GooglePlayUserChoiceDetailsPayload> userChoiceDetailsEvent
	)
	{
		super(googlePlayClient, baseArgs);
		this.withUserChoice = withUserChoice;

		purchasesUpdateEvent.setCallback(event -> {

		});
	}

	/**
	 * Does nothing and does not call the listener; the factory connects the client before this
	 * object is constructed.
	 */
	@Override
	public void startConnection(BillingClientStateListener listener)
	{
	}

	@Override
	public BillingResult isFeatureSupported(@BillingClient.FeatureType String feature)
	{
		// Returns NOT_SUPPORTED for any feature, including null, since the argument is not read.
		return BillingResultHelper.NOT_SUPPORTED;
	}

	@Override
	public void endConnection()
	{
	}

	@Override
	public void queryProductDetailsAsync(
		QueryProductDetailsParams queryProductDetailsParams,
		ProductDetailsResponseListener listener
	)
	{
	}

	/**
	 * Neither launchBillingFlow overload starts a flow; both return NOT_SUPPORTED without using
	 * the activity or params.
	 */
	@Override
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		return BillingResultHelper.NOT_SUPPORTED;
	}

	@Override
	public BillingResult launchBillingFlow(Activity activity, BillingFlowTokenParams params)
	{
		return BillingResultHelper.NOT_SUPPORTED;
	}

	@Override
	public void acknowledgePurchase(
		AcknowledgePurchaseParams params,
		AcknowledgePurchaseResponseListener listener
	)
	{
	}

	@Override
	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
	{
	}

	@Override
	public void validateAsync(ValidateParams params, ValidateResponseListener listener)
	{
	}

	@Override
	public void queryPurchaseHistoryAsync(
		QueryPurchaseHistoryParams queryPurchaseHistoryParams,
		PurchaseHistoryResponseListener listener
	)
	{
	}

	@Override
	public void queryPurchasesAsync(
		QueryPurchasesParams queryPurchasesParams,
		PurchasesResponseListener listener
	)
	{
	}

	@Override
	public void
	getBillingConfigAsync(
		GetBillingConfigParams params,
		BillingConfigResponseListener listener
	)
	{

	}
}
