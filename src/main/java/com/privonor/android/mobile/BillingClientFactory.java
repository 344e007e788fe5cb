/*
 * Turns the configured integration into a future that holds either a failure BillingResult (left)
 * or a billing client implementation (right). create takes the integration out of the arguments,
 * and createForIntegration picks a route by its kind: Auto tries its allowed list in order,
 * Privonor is built on the spot, and Google Play goes to its own factory.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import java.util.List;
import java.util.concurrent.CompletableFuture;

final class BillingClientFactory
{
	/**
	 * The integration is read from the config, and everything else from args.excludeIntegration()
	 * is reused for each attempt.
	 */
	static CompletableFuture<Either<BillingResult, IBillingClientImpl>> create(BillingClientImplArgs args)
	{
		return createForIntegration(
			args.getConfig().getIntegration(),
			args.excludeIntegration());
	}

	// Tries each integration in turn, falling back to the next one on failure.
	private static CompletableFuture<Either<BillingResult, IBillingClientImpl>> createFirstSuitableIntegration(
		Config.Integration currentIntegration,
		List<Config.Integration> remainingIntegrations,
		BillingClientImplArgsBase<ConfigWithoutIntegration> argsWithoutIntegration)
	{
		// Only a left result leads to the next entry, and that error is dropped. For [A, B], if A
		// fails then B is tried. If B also fails, the list is empty and the caller gets the
		// generic BILLING_UNAVAILABLE, not B's own error.
		return FutureUtils.flatMapLeft(
			createForIntegration(currentIntegration, argsWithoutIntegration),
			errorWhileCreatingBillingClient -> OptionalUtils.fold(
				ListUtils.ejectFirst(remainingIntegrations),
				(Pair<Config.Integration, List<Config.Integration>> pair) -> createFirstSuitableIntegration(
								pair.first,
								pair.second,
								argsWithoutIntegration),
				() -> FutureUtils.completedAsLeft(BillingResult.create(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "No suitable integration could be found."))));
	}

	private static CompletableFuture<Either<BillingResult, IBillingClientImpl>> createForAuto(
		Config.Integration.Auto integration,
		BillingClientImplArgsBase<ConfigWithoutIntegration> argsWithoutIntegration)
	{
		// An empty allowed list fails with BILLING_UNAVAILABLE before any integration is tried.
		// Otherwise the head is tried first and the tail is kept for fallback.
		return OptionalUtils.fold(
			ListUtils.ejectFirst(integration.getAllowedIntegrations()),
			(Pair<Config.Integration, List<Config.Integration>> pair) -> createFirstSuitableIntegration(
							pair.first,
							pair.second,
							argsWithoutIntegration),
			() -> FutureUtils.completedAsLeft(BillingResult.create(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Auto integration must have at least 1 integration specified."))
		);
	}

	static CompletableFuture<Either<BillingResult, IBillingClientImpl>> createForIntegration(
		Config.Integration integration,
		BillingClientImplArgsBase<ConfigWithoutIntegration> argsWithoutIntegration)
	{
		// An Auto entry inside an Auto list is handled by calling createForAuto again, so lists
		// can nest.
		return integration.fold(
			integrationAuto -> createForAuto(
				integrationAuto,
				argsWithoutIntegration),
			integrationPrivonor -> createForPrivonor(
				integrationPrivonor,
				argsWithoutIntegration),
			integrationGooglePlay -> BillingClientGooglePlayFactory.createAsync(integrationGooglePlay, argsWithoutIntegration));
	}

	private static CompletableFuture<Either<BillingResult, IBillingClientImpl>> createForPrivonor(
		Config.Integration.Privonor integration,
		BillingClientImplArgsBase<ConfigWithoutIntegration> argsWithoutIntegration)
	{
		// This always completes successfully at once, so any entries listed after Privonor in an
		// Auto list are never reached.
		return FutureUtils.completedAsRight(new BillingClientImplPrivonor(integration, argsWithoutIntegration));
	}
}
