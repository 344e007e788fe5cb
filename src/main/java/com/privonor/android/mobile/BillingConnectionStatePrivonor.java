/*
 * Defines the connection states of the Privonor billing client as subclasses of
 * IBillingConnectionStatePrivonor. Closed, Disconnected and Connecting carry no data, and each
 * exists as one lazily created instance, so they can be compared by reference. Connected holds a
 * JWT cache. Authenticated wraps a Connected and adds the auth future, the purchase and store
 * managers, an optional event manager and an optional purchase query future. Authenticated is
 * immutable, so its with methods return changed copies. asConnecting gives a typed view that is
 * present only for Connecting.
 */
package com.privonor.android.mobile;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

final class BillingConnectionStatePrivonor
{
	public static final class Closed extends IBillingConnectionStatePrivonor
	{
		/**
		 * Holder idiom: the instance is created when InstanceHolder is first initialized, on the
		 * first getInstance call, and JVM class initialization makes that happen once even across
		 * threads. Disconnected and Connecting use the same pattern.
		 */
		public static Closed getInstance()
		{
			return InstanceHolder.instance;
		}

		@Override
		public Optional<Connecting> asConnecting()
		{
			return Optional.empty();
		}

		@Override
		public String toString()
		{
			return Closed.class.getSimpleName();
		}

		private Closed()
		{

		}

		private static final class InstanceHolder
		{
			public static final Closed instance = new Closed();
		}
	}

	public static final class Disconnected extends IBillingConnectionStatePrivonor
	{
		public static Disconnected getInstance()
		{
			return InstanceHolder.instance;
		}

		@Override
		public Optional<Connecting> asConnecting()
		{
			return Optional.empty();
		}

		@Override
		public String toString()
		{
			return Disconnected.class.getSimpleName();
		}

		private Disconnected()
		{

		}

		private static final class InstanceHolder
		{
			public static final Disconnected instance = new Disconnected();
		}
	}

	public static final class Connecting extends IBillingConnectionStatePrivonor
	{
		public static Connecting getInstance()
		{
			return InstanceHolder.instance;
		}

		/**
		 * STATIC_NAME is a compile-time constant, so reading it does not initialize the holder or
		 * create the instance.
		 */
		public static String getStaticName()
		{
			return InstanceHolder.STATIC_NAME;
		}

		/**
		 * The only state whose asConnecting is non-empty, so callers can detect Connecting without
		 * instanceof.
		 */
		@Override
		public Optional<Connecting> asConnecting()
		{
			return Optional.of(this);
		}

		@Override
		public String toString()
		{
			return getStaticName();
		}

		private Connecting()
		{

		}

		private static final class InstanceHolder
		{
			public static final String STATIC_NAME = "Connecting";
			public static final Connecting instance = new Connecting();
		}
	}

	/**
	 * Common base for states that hold a JWT cache; Authenticated meets it by delegating to its
	 * Connected.
	 */
	public abstract static class IConnected extends IBillingConnectionStatePrivonor
	{
		abstract JWTCache getJWTCache();
	}

	public static final class Connected extends IConnected
	{
		private final JWTCache jwtCache;

		Connected(JWTCache jwtCache)
		{
			this.jwtCache = jwtCache;
		}

		public static String getStaticName()
		{
			return Connected.class.getSimpleName();
		}

		@Override
		public Optional<Connecting> asConnecting()
		{
			return Optional.empty();
		}

		@Override
		public String toString()
		{
			return getStaticName();
		}

		@Override
		JWTCache getJWTCache()
		{
			return jwtCache;
		}
	}

	/**
	 * Adds what only an authenticated session has. The with...I methods return the base type, so
	 * callers can update a state without knowing its concrete class.
	 */
	public abstract static class IAuthenticated extends IConnected
	{
		abstract Connected toConnected();
		abstract PrivonorPurchaseManager getPurchaseManager();
		abstract PrivonorStoreManager getStoreManager();
		abstract Optional<PrivonorEventManager> getEventManager();

		public abstract Optional<
			CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>>
		getPurchasesQueryFuture();

		public abstract IAuthenticated
		withPurchasesQueryFutureI(
			CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> newValue
		);

		abstract CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture();

		abstract IAuthenticated withAuthFutureI(
			CompletableFuture<Either<BillingResult, AuthPayload>> newValue
		);

		/**
		 * Returns the names of the concrete authenticated states, joined with ", " inside square
		 * brackets. The list holds only Authenticated's name, and Internal builds the string once,
		 * on first use.
		 */
		public static String getStaticName()
		{
			return Internal.ALL_JOINED_NAMES;
		}

		private static final class Internal
		{
			public static final List<String> ALL_NAMES =
				SingleItemList.of(Authenticated.getStaticName());
			public static final String ALL_JOINED_NAMES = String.format(
				"[%s]",
				ListUtils.reduceToString(Internal.ALL_NAMES, ", ")
			);
		}
	}

	public static final class Authenticated extends IAuthenticated
	{
		/**
		 * Starts with no purchase query future, so getPurchasesQueryFuture returns empty until
		 * withPurchasesQueryFuture supplies one.
		 */
		Authenticated(
			Connected connected,
			CompletableFuture<Either<BillingResult, AuthPayload>> authFuture,
			PrivonorEventManager eventManager,
			PrivonorPurchaseManager purchaseManager,
			PrivonorStoreManager storeManager
		)
		{
			this(connected, authFuture, eventManager, purchaseManager, storeManager, null);
		}

		public static String getStaticName()
		{
			return Authenticated.class.getSimpleName();
		}

		@Override
		public Optional<CompletableFuture<Either<BillingResult,
			PrivonorPurchaseManager.QueryResult>>> getPurchasesQueryFuture()
		{
			return Optional.ofNullable(purchasesQueryFuture);
		}

		@Override
		public Optional<Connecting> asConnecting()
		{
			return Optional.empty();
		}

		@Override
		public String toString()
		{
			return getStaticName();
		}

		@Override
		Connected toConnected()
		{
			return connected;
		}

		@Override
		JWTCache getJWTCache()
		{
			return connected.getJWTCache();
		}

		@Override
		PrivonorPurchaseManager getPurchaseManager()
		{
			return purchaseManager;
		}

		@Override
		PrivonorStoreManager getStoreManager()
		{
			return storeManager;
		}

		/**
		 * The event manager field may be null, so it is exposed as an Optional.
		 */
		@Override
		Optional<PrivonorEventManager> getEventManager()
		{
			return Optional.ofNullable(eventManager);
		}

		@Override
		CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture()
		{
			return authFuture;
		}

		@Override
		IAuthenticated withAuthFutureI(
			CompletableFuture<Either<BillingResult, AuthPayload>> newValue
		)
		{
			return withAuthFuture(newValue);
		}

		/**
		 * Copies every other field, including any purchase query future, so replacing the auth
		 * future keeps it.
		 */
		Authenticated withAuthFuture(
			CompletableFuture<Either<BillingResult,
			AuthPayload>> newValue
		)
		{
			return new Authenticated(
				connected,
				newValue,
				eventManager,
				purchaseManager,
				storeManager,
				purchasesQueryFuture);
		}

		@Override
		public IAuthenticated withPurchasesQueryFutureI(
			CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> newValue
		)
		{
			return withPurchasesQueryFuture(newValue);
		}

		/**
		 * Keeps the same Connected, auth future and managers, and leaves this object unchanged.
		 */
		public Authenticated withPurchasesQueryFuture(
			CompletableFuture<Either<BillingResult,
			PrivonorPurchaseManager.QueryResult>> newValue
		)
		{
			return new Authenticated(
				connected,
				authFuture,
				eventManager,
				purchaseManager,
				storeManager,
				newValue);
		}

		/**
		 * connected and purchasesQueryFuture can also be read directly; purchasesQueryFuture may
		 * be null.
		 */
		public final Connected connected;
		final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture;
		private final PrivonorEventManager eventManager;
		private final PrivonorPurchaseManager purchaseManager;
		private final PrivonorStoreManager storeManager;
		public final CompletableFuture<Either<BillingResult,
			PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture;

		private Authenticated(
			Connected connected,
			CompletableFuture<Either<BillingResult, AuthPayload>> authFuture,
			PrivonorEventManager eventManager,
			PrivonorPurchaseManager purchaseManager,
			PrivonorStoreManager storeManager,
			CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>
				purchasesQueryFuture
		)
		{
			this.connected = connected;
			this.authFuture = authFuture;
			this.eventManager = eventManager;
			this.purchaseManager = purchaseManager;
			this.storeManager = storeManager;
			this.purchasesQueryFuture = purchasesQueryFuture;
		}
	}
}
