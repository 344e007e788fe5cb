/*
 * Builds and connects a Google Play billing client in one of two configured modes, user choice or
 * alternative billing only, after first creating the alternative integration's client. Each mode
 * checks the device, builds the Play client through a mode-specific builder configurer, then
 * retries the connection through AsyncRetryScheduler until it succeeds or ends for good. A mode
 * may add a further async check after connecting. Results travel as Either values: left holds a
 * BillingResult failure and right holds the client.
 */
package com.privonor.android.mobile;

import android.content.Context;

import com.android.billingclient.api.UserChoiceBillingListener;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

final class BillingClientGooglePlayFactory
{
	/**
	 * Resolves at once, with no async work: response code 3 with a reason when the Play Store app
	 * is missing or the app came from another installer, else the shared OK result. When both
	 * conditions fail, the missing-store message is the one returned.
	 */
	static CompletableFuture<BillingResult>
	checkIfGooglePlayNeededAsync(Context context)
	{
		if (!IntegrationUtils.isGooglePlayStoreInstalled(context))
		{
			return CompletableFuture.completedFuture(
				BillingResult.create(
					3,
					"Google Play Store is absent on the device"
				)
			);
		}
		if (!IntegrationUtils.isInstalledFromGooglePlayStore(context))
		{
			return CompletableFuture.completedFuture(
				BillingResult.create(
					3,
					"App wasn't installed from Google Play Store"
				)
			);
		}
		return CompletableFuture.completedFuture(BillingResultHelper.OK);
	}

	/**
	 * Only a right from the alternative integration's client leads on to the Play client; a left
	 * is returned as is and no Play connection is attempted. The same CachedTrigger is fired by
	 * the Play client's disconnect callback and handed to the wrapper.
	 */
	static CompletableFuture<Either<BillingResult, IBillingClientImpl>>
	createAsync(
		Config.Integration.GooglePlay config,
		BillingClientImplArgsBase<ConfigWithoutIntegration> integrationBaseArgs
	)
	{
		final var threadPool = integrationBaseArgs.getThreadPool();
		final var disconnectListenerTrigger = new CachedTrigger();
		return FutureUtils
			.flatMapRight(
				BillingClientFactory.createForIntegration(
					config.getAlternativeIntegration(),
					integrationBaseArgs
				),
				alternativeClient -> config.fold(
					withUserChoice -> {
						// The sinks must exist before the Play client is built, because the
						// builder's listeners submit into them before the wrapper exists; the
						// wrapper below gets the same sinks.
						final var purchasesUpdateEvent =
							new CachedSinkWithPayload<GooglePlayPurchasesUpdatePayload>();
						final var userChoiceDetailsEvent =
							new CachedSinkWithPayload<GooglePlayUserChoiceDetailsPayload>();
						final var createFuture =
							createGooglePlayBillingWithUserChoiceAsync(
								integrationBaseArgs.getContext(),
								(billingResult, purchases) -> purchasesUpdateEvent.submit(
									new GooglePlayPurchasesUpdatePayload(billingResult, purchases)
								),
								userChoiceDetails -> userChoiceDetailsEvent.submit(
									new GooglePlayUserChoiceDetailsPayload(userChoiceDetails)
								),
								disconnectListenerTrigger::trigger,
								threadPool
							);
						return FutureUtils.mapRight(
							createFuture,
							googlePlayClient ->
							{
								final var clientImpl = new BillingClientGooglePlayWithUserChoice(
									withUserChoice,
									googlePlayClient,
									integrationBaseArgs,
									disconnectListenerTrigger,
									purchasesUpdateEvent,
									userChoiceDetailsEvent
								);
								return clientImpl;
							},
							threadPool.getExecutorService()
						);
					},
					withAlternativeOnly -> FutureUtils.mapRight(
						createGooglePlayBillingWithAlternativeOnlyAsync(
							integrationBaseArgs.getContext(),
							disconnectListenerTrigger::trigger,
							threadPool
						),
						googlePlayClient ->
						{
							final var clientImpl = new BillingClientGooglePlayWithAlternativeOnly(
								withAlternativeOnly,
								googlePlayClient,
								integrationBaseArgs,
								disconnectListenerTrigger
							);
							return clientImpl;
						},
						threadPool.getExecutorService()
					)
				),
				threadPool.getExecutorService()
			);
	}

	/**
	 * The builder always has pending purchases enabled before builderConfigurer adds the mode's
	 * settings. A non-null nextStage runs after a successful connection and its outcome becomes
	 * the result; with null, the connected client itself is the result.
	 */
	private static CompletableFuture<Either<BillingResult, GooglePlayBillingClient>>
	createGooglePlayBillingAsync(
		Context context,
		Function<com.android.billingclient.api.BillingClient.Builder,
			com.android.billingclient.api.BillingClient.Builder> builderConfigurer,
		Function<GooglePlayBillingClient,
			CompletableFuture<Either<GooglePlayBillingResult, GooglePlayBillingClient>>>
			nextStage,
		Runnable disconnectListener,
		ThreadPool threadPool
	)
	{
		final var executorService = threadPool.getExecutorService();
		return FutureUtils.flatMap(
			checkIfGooglePlayNeededAsync(context),
			checkIfGooglePlayNeededResult -> {
				// A null listener is allowed: the Optional keeps the connect callback from running
				// null, and it also decides below how an unrecoverable failure ends.
				final var disconnectListenerOpt = Optional.ofNullable(disconnectListener);
				CompletableFuture<Either<AsyncRetryScheduler.Failure,
					Either<GooglePlayBillingResult, GooglePlayBillingClient>>>
					checkFuture;
				try
				{
					final var googlePlayClient = new GooglePlayBillingClient(
						builderConfigurer.apply(com.android.billingclient.api.BillingClient.newBuilder(context)
							.enablePendingPurchases())
							.build()
					);
					// Each attempt reconnects the one client built above. An attempt resolves to a
					// left scheduler Action, try again or terminate, or to a right that is the
					// final result.
					checkFuture = AsyncRetryScheduler.run(
						() -> FutureUtils.flatMap(
							FutureUtils.flatMapRight(
								FutureUtils.map(
									googlePlayClient.connect(
										() -> disconnectListenerOpt.ifPresent(Runnable::run)
									),
									billingResult ->
									{
										if (billingResult.isSuccessful())
											return Either.right(googlePlayClient);
										else
											return Either.left(billingResult);
									},
									executorService
								),
								client -> {
									if (nextStage != null)
									{
										return nextStage.apply(client);
									}
									else
									{
										return FutureUtils.completedAsRight(googlePlayClient);
									}
								},
								executorService
							),
							connectResult -> connectResult.fold(
								billingResult ->
								{
									// The client is shut down after each failed attempt, before a
									// retry and before giving up. An unrecoverable result is final
									// when a disconnect listener exists; otherwise the scheduler
									// is told to terminate, and its Failure becomes a
									// BillingResult below.
									googlePlayClient.shutdown();
									if (billingResult.isRecoverable())
									{
										return FutureUtils.completedAsLeft(
											AsyncRetryScheduler.Action.forTryAgain()
										);
									}
									else
									{
										return OptionalUtils.fold(
											disconnectListenerOpt,
											ignored -> FutureUtils.completedAsRight(
												Either.left(billingResult)
											),
											() -> FutureUtils.completedAsLeft(
												AsyncRetryScheduler.Action.forTerminate()
											)
										);
									}
								},
								client -> FutureUtils.completedAsRight(Either.right(client))
							),
							executorService
						)
					);
				}
				catch (Exception e)
				{
					// An exception from the builder or client constructor skips the retry loop and
					// becomes a final left with response code 6 that carries the exception text.
					Logger.errorD("Failed to initialize a Google Play billing client", e);
					checkFuture = CompletableFuture.completedFuture(Either.right(
						Either.left(
							GooglePlayBillingResult.of(
								com.android.billingclient.api.BillingResult.newBuilder()
									.setResponseCode(6)
									.setDebugMessage("Failed to initialize a Google Play billing " +
										"client:\n" + e)
									.build()
							)
						)
					));
				}
				// Flattens the two levels into one Either: a scheduler Failure and a Play result
				// on the left both become a BillingResult, and a right client passes through.
				return FutureUtils.map(
					checkFuture,
					checkResult -> checkResult.fold(
						failure -> Either.left(failure.toBillingResult()),
						result -> result.mapLeft(GooglePlayBillingResult::toBillingResult)
					),
					executorService
				);
			},
			executorService
		);
	}

	/**
	 * After connecting, checks a feature with isFeatureSupported and, if that succeeds, asks Play
	 * asynchronously whether alternative billing only is available; the client is returned only
	 * when both succeed.
	 */
	static CompletableFuture<Either<BillingResult, GooglePlayBillingClient>>
	createGooglePlayBillingWithAlternativeOnlyAsync(
		Context context,
		Runnable disconnectListener,
		ThreadPool threadPool
	)
	{
		return createGooglePlayBillingAsync(
			context,
			com.android.billingclient.api.BillingClient.Builder::enableAlternativeBillingOnly,
			googlePlayClient -> {
				// Completed by hand because the availability answer arrives through a callback;
				// each branch below completes it once.
				final CompletableFuture<Either<GooglePlayBillingResult, GooglePlayBillingClient>>
					checkAlternativeBillingOnlyFuture = new CompletableFuture<>();
				try
				{
					final var checkModuleResult =
						GooglePlayBillingResult.of(googlePlayClient
							.getBillingClient()
							.isFeatureSupported("jjj"));
					if (checkModuleResult.isSuccessful())
					{
						googlePlayClient.getBillingClient().isAlternativeBillingOnlyAvailableAsync(
							billingResult -> {
								final var checkAlternativeBillingOnlyResult =
									GooglePlayBillingResult.of(billingResult);
								if (checkAlternativeBillingOnlyResult.isSuccessful())
								{
									FutureUtils.completeAsRight(
										checkAlternativeBillingOnlyFuture,
										googlePlayClient
									);
								}
								else
								{
									FutureUtils.completeAsLeft(
										checkAlternativeBillingOnlyFuture,
										checkAlternativeBillingOnlyResult
									);
								}
							}
						);
					}
					else
					{
						FutureUtils.completeAsLeft(
							checkAlternativeBillingOnlyFuture,
							checkModuleResult
						);
					}
				}
				catch (Exception e)
				{
					// An exception from either check becomes response code 6, without the
					// exception text.
					FutureUtils.completeAsLeft(
						checkAlternativeBillingOnlyFuture,
						GooglePlayBillingResult.of(
							com.android.billingclient.api.BillingResult.newBuilder()
								.setResponseCode(6)
								.setDebugMessage("Failed to check whether Google Play Billing " +
									"supports alternative billing only")
								.build()
						)
					);
				}
				return checkAlternativeBillingOnlyFuture;
			},
			disconnectListener,
			threadPool
		);
	}

	/**
	 * Passes a null nextStage, so the client counts as ready once connected; purchase updates and
	 * user choice details go to the listeners registered on the builder.
	 */
	static CompletableFuture<Either<BillingResult, GooglePlayBillingClient>>
	createGooglePlayBillingWithUserChoiceAsync(
		Context context,
		com.android.billingclient.api.PurchasesUpdatedListener purchasesListener,
		UserChoiceBillingListener userChoiceListener,
		Runnable disconnectListener,
		ThreadPool threadPool
	)
	{
		return createGooglePlayBillingAsync(
			context,
			builder -> builder
				.setListener(purchasesListener)
				.enableUserChoiceBilling(userChoiceListener),
			null,
			disconnectListener,
			threadPool
		);
	}
}
