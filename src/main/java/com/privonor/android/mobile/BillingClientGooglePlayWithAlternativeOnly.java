/*
 * Wraps a connected Google Play client, built in alternative-billing-only mode, together with its
 * configuration, as an IBillingClientImplGooglePlay. Each overridden operation here either returns
 * the shared NOT_SUPPORTED result or returns without calling the listener it was given, so a
 * caller waiting on a listener gets no answer from this class.
 */
package com.privonor.android.mobile;

import android.app.Activity;

final class BillingClientGooglePlayWithAlternativeOnly extends IBillingClientImplGooglePlay
{
	private final Config.Integration.GooglePlay.WithAlternativeOnly withAlternativeOnly;

	BillingClientGooglePlayWithAlternativeOnly(
		Config.Integration.GooglePlay.WithAlternativeOnly withAlternativeOnly,
		GooglePlayBillingClient googlePlayClient,
		BillingClientImplArgsBase<ConfigWithoutIntegration> baseArgs,
		CachedTrigger disconnectListenerTrigger
	)
	{
		super(googlePlayClient, baseArgs);
		this.withAlternativeOnly = withAlternativeOnly;
	}

	/**
	 * Does nothing and does not call the listener; the factory has already connected the client
	 * before building this object.
	 */
	@Override
	public void startConnection(BillingClientStateListener listener)
	{
	}

	@Override
	public BillingResult isFeatureSupported(String feature)
	{
		// Reports every feature as unsupported, whatever the argument.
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
