/*
 * Binds the app to a Custom Tabs browser service and hands back a session through a future. bind()
 * moves the shared state from Unbound to Querying and asks for capable browsers. bindNextProvider
 * then tries each package in order as Connecting until one binds and yields a session, which makes
 * the state Connected and completes the future. unbind(), the timeout, a provider disconnect or
 * running out of candidates reset the state to Unbound and complete a still-pending future with an
 * error. Every state change happens under stateLock, callbacks are handled on the executor, and
 * navigation events go to the listeners of the active bind.
 */
package com.privonor.android.mobile;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class CustomTabsBinding {

  /**
   * Applied when BindParams holds a negative timeout, such as the Builder default of -1; 15 s
   * becomes 15000 ms.
   */
  private static final long DEFAULT_BIND_TIMEOUT_SECONDS = 15;

  public static final Error NO_PROVIDERS_AVAILABLE =
      Error.of("No Custom Tabs providers available");

  private final AppContext appContext;
  private final ExecutorService executorService;
  private final List<Uri> warmupUrls;

  /**
   * Guards state; every read and write of state in this class happens inside a synchronized block
   * on this object.
   */
  private final Object stateLock = new Object();
  /**
   * Unbound when idle; Querying, Connecting and Connected each carry the future and params of the
   * current bind.
   */
  private State state = State.unbound();

  private final CustomTabsServiceConnection connection =
      new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(
            final ComponentName name, final CustomTabsClient client) {
          // Handled on the executor rather than on the thread delivering the callback.
          FutureUtils.voidAsync(
              () -> handleServiceConnected(name, client), executorService);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
          FutureUtils.voidAsync(
              () -> handleServiceDisconnected(name), executorService);
        }
      };

  private final CustomTabsCallback callback =
      new CustomTabsCallback() {
        @Override
        public void onNavigationEvent(final int navigationEvent, final Bundle extras) {
          Logger.debug("[CustomTabsBinding] Received a custom tabs callback's navigation event: %s/%d (extras=%s)",
              navigationEventName(navigationEvent), navigationEvent, extras);
          // The listener list is read under the lock but listeners are called after it is
          // released, so a listener runs without holding stateLock.
          FutureUtils.voidAsync(
              () -> {
                final List<INavigationEventListener> navigationEventListeners;
                synchronized (stateLock) {
                  // Events that arrive while no bind is active are dropped, since the listener
                  // list is empty.
                  if (state instanceof State.IActive) {
                    final State.IActive active = (State.IActive) state;
                    navigationEventListeners = active.getBindParams().getNavigationEventListeners();
                  } else {
                    navigationEventListeners = Collections.emptyList();
                  }
                }
                if (!navigationEventListeners.isEmpty()) {
                  // Codes the conversion doesn't map give no value, so ifSome skips them and
                  // nothing is broadcast.
                  CustomTabsNavigationEvent.fromCustomTabsCallbackEvent(navigationEvent, extras)
                      .ifSome(
                          event -> {
                            Logger.debug(
                                "[CustomTabsBinding] Broadcasting custom tabs event (event=%s navigation_event=%d)",
                                event, navigationEvent);
                            navigationEventListeners.forEach(
                                listener -> listener.onNavigationEvent(event));
                          });
                }
              },
              executorService);
        }
      };

  private CustomTabsBinding(
      final AppContext appContext, final CustomTabsBindingConfig config, final ExecutorService executorService) {
    this.appContext = appContext;
    this.executorService = executorService;
    // Copied once here and read in handleServiceConnected for every new session.
    this.warmupUrls = UnmodifiableListCopy.copyOf(config.getWarmupUrls());
  }

  /**
   * Tries the head of the list and keeps the tail in Connecting, so a failed bind or session can
   * move on. For [a, b]: Connecting(a, [b]); if a fails, [b] gives Connecting(b, null); if b
   * fails, null reaches the empty branch and the bind ends with NO_PROVIDERS_AVAILABLE.
   */
  private void bindNextProvider(final NonEmptyList<NonEmptyString> nextProviders) {
    FutureUtils.voidAsync(
        () ->
            Maybe.ofNullable(nextProviders)
                .voidFold(
                    providers -> {
                      final NonEmptyString provider = providers.getFirst();
                      final NonEmptyList<NonEmptyString> remaining =
                          providers.getRemaining().orElse(null);
                      Logger.debug(
                          "[CustomTabsBinding] Trying to bind to a provider (provider=%s remaining=%s)",
                          provider,
                          null != remaining ? ListUtils.reduceToString(remaining) : "n/a");
                      synchronized (stateLock) {
                        // Only a bind still in progress advances; if unbind or the timeout has
                        // already reset state to Unbound, the attempt stops quietly, while a
                        // Connected state is logged as unexpected.
                        if (state instanceof State.Querying
                            || state instanceof State.Connecting) {
                          final State.IActive active = (State.IActive) state;
                          final CompletableFuture<Either<Error, BoundProvider>> future =
                              active.getFuture();
                          // The same future and params carry over, so the future returned by bind
                          // stays the one that completes.
                          state =
                              new State.Connecting(
                                  provider, remaining, future, active.getBindParams());
                        } else {
                          if (!(state instanceof State.Unbound)) {
                            Logger.warn(
                                "[CustomTabsBinding] Encountered a wrong state while trying to initiate a provider binding (expected=%s current=%s provider=%s)",
                                ListUtils.reduceToString(
                                    ImmutableListBuilder.of(
                                        State.Querying.class.getSimpleName(),
                                        State.Connecting.class.getSimpleName())),
                                state.getClass().getSimpleName(),
                                provider);
                          }
                          return;
                        }
                      }
                      boolean isBound;
                      try {
                        // True only means the bind request was accepted; the connection arrives
                        // later through onCustomTabsServiceConnected, which checks again that this
                        // provider is still the Connecting one.
                        isBound =
                            CustomTabsClient.bindCustomTabsService(
                                appContext.get(), provider.toString(), connection);
                      } catch (final Exception e) {
                        Logger.errorD(
                            e,
                            "[CustomTabBinding] Binding a provider has resulted in an exception (provider=%s)",
                            provider);
                        // An exception is treated like a refused bind, so the next provider is
                        // tried.
                        isBound = false;
                      }
                      if (!isBound) {
                        Logger.warn(
                            "[CustomTabsBinding] Failed to bind a provider (provider=%s)",
                            provider);
                        bindNextProvider(remaining);
                      } else {
                        Logger.debug(
                            "[CustomTabsBinding] Connecting to a provider (provider=%s)..",
                            provider);
                      }
                    },
                    () -> {
                      Logger.debug(
                          "[CustomTabsBinding] No providers to bind");
                      // Reached when the query found no capable browser or every candidate failed;
                      // a pending future gets NO_PROVIDERS_AVAILABLE.
                      unbindImpl(NO_PROVIDERS_AVAILABLE);
                    }),
        executorService);
  }

  public static CustomTabsBinding create(final Context context, final CustomTabsBindingConfig config, final ExecutorService executorService) {
    return new CustomTabsBinding(AppContext.of(context), config, executorService);
  }

  /**
   * unbindImpl does nothing once state is Unbound, and completes the future with TIMED_OUT only if
   * it is still pending.
   */
  private void handleBindTimeout(final long timeoutMillis) {
    Logger.debug(
        "[CustomTabsBinding] The binding took too long and has been cancelled (timeout=%dms)",
        timeoutMillis);
    unbindImpl(Errors.TIMED_OUT);
  }

  /**
   * Only a disconnect from the package held in Connecting or Connected tears the binding down;
   * other packages, and disconnects while Querying or Unbound, are ignored.
   */
  private void handleServiceDisconnected(final ComponentName name) {
    Logger.debug(
        "[CustomTabsBinding] Service disconnected: %s", name.getPackageName());
    synchronized (stateLock) {
      if (state instanceof State.IWithProvider) {
        final State.IWithProvider withProvider = (State.IWithProvider) state;
        if (!withProvider.getProvider().toString().equals(name.getPackageName())) {
          return;
        }
        Logger.debug(
            "[CustomTabsBinding] Current provider has disconnected (provider=%s)",
            withProvider.getProvider());
        // unbindImpl posts its work to the executor, so the reset happens in a later task after
        // this lock is released.
        unbindImpl(Error.of("Provider disconnected"));
      }
    }
  }

  /**
   * Used only to make the navigation log line readable; unlisted codes log as UNKNOWN.
   */
  private static String navigationEventName(final int navigationEvent) {
    switch (navigationEvent) {
      case CustomTabsCallback.NAVIGATION_STARTED:
        return "NAVIGATION_STARTED";
      case CustomTabsCallback.NAVIGATION_FINISHED:
        return "NAVIGATION_FINISHED";
      case CustomTabsCallback.NAVIGATION_FAILED:
        return "NAVIGATION_FAILED";
      case CustomTabsCallback.NAVIGATION_ABORTED:
        return "NAVIGATION_ABORTED";
      case CustomTabsCallback.TAB_SHOWN:
        return "TAB_SHOWN";
      case CustomTabsCallback.TAB_HIDDEN:
        return "TAB_HIDDEN";
      default:
        return "UNKNOWN";
    }
  }

  /**
   * A null reason, which comes from unbind(), becomes CANCELLED. The future is completed after the
   * lock is released, so code reacting to the completion does not run while stateLock is held.
   */
  private void unbindImpl(final Error reason) {
    FutureUtils.voidAsync(
        () -> {
          Runnable onComplete = null;
          synchronized (stateLock) {
            if (!(state instanceof State.IActive)) {
              return;
            }
            final State.IActive active = (State.IActive) state;
            final CompletableFuture<Either<Error, BoundProvider>> future = active.getFuture();
            // Only Connecting and Connected carry a provider for which bindCustomTabsService was
            // called, so only they unbind the service.
            if (state instanceof State.IWithProvider) {
              unbindProviderService();
            }
            state = State.unbound();
            // A future that is already done, as in Connected, is left alone, so a caller that
            // received a BoundProvider is not given an error afterwards.
            if (!future.isDone()) {
              onComplete =
                  () -> {
                    final Error effectiveReason = null != reason ? reason : Errors.CANCELLED;
                    Logger.debug(
                        "[CustomTabsBinding] Unbound (reason='%s')", effectiveReason);
                    FutureUtils.completeAsLeft(future, effectiveReason);
                  };
            } else {
              Logger.debug("[CustomTabsBinding] Unbound");
            }
          }
          if (null != onComplete) {
            onComplete.run();
          }
        },
        executorService);
  }

  /**
   * Exceptions are logged and swallowed so the state reset in the caller still completes.
   */
  private void unbindProviderService() {
    try {
      appContext.get().unbindService(connection);
    } catch (final Exception e) {
      Logger.errorD(e, "[CustomTabsBinding] Unbinding a provider has resulted in an exception");
    }
  }

  /**
   * While a bind is in progress or connected, the existing future is returned and the new params,
   * including listeners and timeout, are ignored. Otherwise a new future is created, the state
   * becomes Querying, and the asynchronous browser query feeds its result into bindNextProvider.
   */
  CompletableFuture<Either<Error, BoundProvider>> bind(final BindParams params) {
    CompletableFuture<Either<Error, BoundProvider>> future;
    synchronized (stateLock) {
      if (state instanceof State.IActive) {
        return ((State.IActive) state).getFuture();
      }
      future = FutureUtils.deferred();
      final long timeoutMillis = params.getTimeoutMillis();
      // A timeout of 0 schedules no timer; a negative value uses 15 s; a positive value is used as
      // given, e.g. 5000 gives 5 s.
      if (timeoutMillis != 0L) {
        final long effectiveTimeout =
            timeoutMillis <= 0L ? TimeUnit.SECONDS.toMillis(DEFAULT_BIND_TIMEOUT_SECONDS) : timeoutMillis;
        FutureUtils.scheduleTimeout(
            future, effectiveTimeout, TimeUnit.MILLISECONDS,
            () -> handleBindTimeout(effectiveTimeout), executorService);
      }
      FutureUtils.ifCompleted(
          future,
          either ->
              either.voidFold(
                  error ->
                      Logger.errorD("[CustomTabsBinding] Provider Binding failed (%s)", error),
                  provider ->
                      Logger.debug(
                          "[CustomTabsBinding] Bound to a provider (provider=%s)",
                          provider.getProvider())),
          executorService);
      // Set before the query starts, so bindNextProvider finds Querying when the result arrives.
      state = new State.Querying(future, params);
      Logger.debug("[CustomTabsBinding] Searching for compatible providers..");
    }
    // query for capable providers
    FutureUtils.ifCompleted(
        FutureUtils.map(
            BrowserUtils.getCustomTabsCapableBrowsersAsync(appContext.get(), executorService),
            list -> NonEmptyList.of(ListUtils.flatten(list, NonEmptyString::of2)),
            executorService),
        maybe -> bindNextProvider(maybe.orElse(null)),
        executorService);
    return future;
  }

  /**
   * Completes a pending future with CANCELLED and unbinds any provider service.
   */
  void unbind() {
    unbindImpl(null);
  }

  /**
   * The state is checked twice, before and after newSession and mayLaunchUrl, because those run
   * outside the lock and an unbind, timeout or disconnect may change the state in between.
   */
  private void handleServiceConnected(final ComponentName name, final CustomTabsClient client) {
    Logger.debug(
        "[CustomTabsBinding] Service connected: %s",
        name.getPackageName());
    Runnable onComplete = null;
    NonEmptyString provider;
    synchronized (stateLock) {
      if (!(state instanceof State.Connecting)) {
        return;
      }
      final State.Connecting connecting = (State.Connecting) state;
      provider = connecting.getProvider();
      if (!provider.toString().equals(name.getPackageName())) {
        return;
      }
    }
    CustomTabsSession session;
    try {
      session = client.newSession(callback);
    } catch (final Exception e) {
      Logger.errorD(
          e, "[CustomTabBinding] Creating a new session has resulted in an exception (provider=%s)",
          provider);
      // A null session is handled below like a failed bind: this provider's service is unbound and
      // the next provider is tried.
      session = null;
    }
    if (null != session) {
      Logger.debug("[CustomTabsBinding] Created a new session (provider=%s)", provider);
      // Each configured URL is passed to mayLaunchUrl so the browser can prepare it before a tab
      // is opened.
      for (final Uri uri : this.warmupUrls) {
        session.mayLaunchUrl(uri, null, null);
        Logger.debug("[CustomTabsBinding] Configured a warm-up URL: %s", uri.toString());
      }
    }
    synchronized (stateLock) {
      if (!(state instanceof State.Connecting)) {
        return;
      }
      final State.Connecting connecting = (State.Connecting) state;
      if (!connecting.getProvider().toString().equals(name.getPackageName())) {
        return;
      }
      if (null != session) {
        // The state becomes Connected before the future completes, so a bind() call made in
        // reaction to the result receives this same future.
        state =
            new State.Connected(
                connecting.getProvider(), connecting.getFuture(), connecting.getBindParams());
        final CustomTabsSession finalSession = session;
        onComplete =
            () -> FutureUtils.completeAsRight(
                    connecting.getFuture(),
                    new BoundProvider(connecting.getProvider(), finalSession));
      } else {
        Logger.warn(
            "[CustomTabsBinding] Failed to create a session (provider=%s)",
            connecting.getProvider());
        unbindProviderService();
        // Continues with the tail saved in Connecting; if none remains, the bind ends with
        // NO_PROVIDERS_AVAILABLE.
        bindNextProvider(connecting.getRemainingProviders().orElse(null));
      }
    }
    if (null != onComplete) {
      onComplete.run();
    }
  }

  public interface INavigationEventListener {

    void onNavigationEvent(final CustomTabsNavigationEvent event);
  }

  /**
   * Per-bind options: the listeners receive navigation events while this bind is active, and
   * timeoutMillis selects the timer in bind.
   */
  public static final class BindParams {
    private final List<INavigationEventListener> navigationEventListeners;
    private final long timeoutMillis;

    public static Builder newBuilder() {
      return new Builder();
    }

    public List<INavigationEventListener> getNavigationEventListeners() {
      // build stores null for an empty list, so this maps it back to an empty list.
      return null == navigationEventListeners ? Collections.emptyList() : navigationEventListeners;
    }

    public long getTimeoutMillis() {
      return timeoutMillis;
    }

    private BindParams(final List<INavigationEventListener> navigationEventListeners, final long timeoutMillis) {
      this.navigationEventListeners = navigationEventListeners;
      this.timeoutMillis = timeoutMillis;
    }

    public static final class Builder {

      private final List<INavigationEventListener> navigationEventListeners;
      private long timeoutMillis;

      private Builder() {
        this.navigationEventListeners = new ArrayList<>();
        // -1 selects the default 15-second bind timeout.
        this.timeoutMillis = -1L;
      }

      public Builder addNavigationEventListener(final INavigationEventListener listener) {
        this.navigationEventListeners.add(listener);
        return this;
      }

      /**
       * The list is copied, so later Builder calls don't change params that were already built.
       */
      public BindParams build() {
        return new BindParams(
            !this.navigationEventListeners.isEmpty()
                ? UnmodifiableListCopy.copyOf(this.navigationEventListeners)
                : null,
            this.timeoutMillis);
      }

      public Builder setNavigationEventListener(
          final INavigationEventListener listener) {
        this.navigationEventListeners.clear();
        if (null != listener) {
          this.navigationEventListeners.add(listener);
        }
        return this;
      }

      /**
       * Replaces all listeners with the given ones; the list is cleared before addAll runs, so
       * passing null throws NullPointerException and leaves the builder with no listeners.
       */
      public Builder setNavigationEventListeners(
          final List<INavigationEventListener> listeners) {
        this.navigationEventListeners.clear();
        this.navigationEventListeners.addAll(listeners);
        return this;
      }

      public Builder setTimeoutMillis(final long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
      }
    }
  }

  /**
   * States are immutable; each transition replaces the whole object under stateLock.
   */
  private abstract static class State {

    public static State unbound() {
      return Unbound.Holder.INSTANCE;
    }

    /**
     * Implemented by every state except Unbound, so an instanceof IActive check means a bind is in
     * progress or connected.
     */
    public interface IActive {

      BindParams getBindParams();

      CompletableFuture<Either<Error, BoundProvider>> getFuture();
    }

    /**
     * Implemented by Connecting and Connected, the states in which a service bind for one package
     * has been requested.
     */
    interface IWithProvider {

      NonEmptyString getProvider();
    }

    static final class Unbound extends State {

      private Unbound() {}

      /**
       * The nested holder gives one shared Unbound instance.
       */
      private static final class Holder {
        static final Unbound INSTANCE = new Unbound();
      }
    }

    static final class Querying extends State implements IActive {
      private final CompletableFuture<Either<Error, BoundProvider>> future;
      private final BindParams bindParams;

      public Querying(
          final CompletableFuture<Either<Error, BoundProvider>> future, final BindParams bindParams) {
        this.future = future;
        this.bindParams = bindParams;
      }

      @Override
      public CompletableFuture<Either<Error, BoundProvider>> getFuture() {
        return future;
      }

      @Override
      public BindParams getBindParams() {
        return bindParams;
      }
    }

    static final class Connecting extends State implements IActive, IWithProvider {
      private final NonEmptyString provider;
      /**
       * Null when this provider is the last candidate.
       */
      private final NonEmptyList<NonEmptyString> remainingProviders;
      private final CompletableFuture<Either<Error, BoundProvider>> future;
      private final BindParams bindParams;

      public Connecting(
          final NonEmptyString provider,
          final NonEmptyList<NonEmptyString> remainingProviders,
          final CompletableFuture<Either<Error, BoundProvider>> future, final BindParams bindParams) {
        this.provider = provider;
        this.remainingProviders = remainingProviders;
        this.future = future;
        this.bindParams = bindParams;
      }

      @Override
      public NonEmptyString getProvider() {
        return provider;
      }

      @Override
      public CompletableFuture<Either<Error, BoundProvider>> getFuture() {
        return future;
      }

      @Override
      public BindParams getBindParams() {
        return bindParams;
      }

      public Maybe<NonEmptyList<NonEmptyString>> getRemainingProviders() {
        return Maybe.ofNullable(remainingProviders);
      }
    }

    static final class Connected extends State implements IActive, IWithProvider {
      private final NonEmptyString provider;
      private final CompletableFuture<Either<Error, BoundProvider>> future;
      private final BindParams bindParams;

      public Connected(
          final NonEmptyString provider,
          final CompletableFuture<Either<Error, BoundProvider>> future, BindParams bindParams) {
        this.provider = provider;
        this.future = future;
        this.bindParams = bindParams;
      }

      @Override
      public NonEmptyString getProvider() {
        return provider;
      }

      @Override
      public CompletableFuture<Either<Error, BoundProvider>> getFuture() {
        return future;
      }

      @Override
      public BindParams getBindParams() {
        return bindParams;
      }
    }
  }

  /**
   * Reasons for completing a pending bind future: CANCELLED when unbind() gives no reason,
   * TIMED_OUT when the timer fires.
   */
  private static final class Errors {
    public static final Error CANCELLED = Error.of("Binding was cancelled");
    public static final Error TIMED_OUT = Error.of("Binding has timed out");
  }

  /**
   * Result of a successful bind, pairing the package name with its session; built only in
   * handleServiceConnected.
   */
  static final class BoundProvider {
    private final NonEmptyString provider;
    private final CustomTabsSession session;

    public NonEmptyString getProvider() {
      return provider;
    }

    public CustomTabsSession getSession() {
      return session;
    }

    private BoundProvider(final NonEmptyString provider, final CustomTabsSession session) {
      this.provider = provider;
      this.session = session;
    }
  }
}
