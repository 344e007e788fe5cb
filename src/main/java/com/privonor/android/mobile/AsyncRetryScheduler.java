/*
 * Runs an asynchronous attempt again and again until it yields a value, asks to terminate, runs
 * out of retries, is cancelled or fails, and reports the outcome as an Either of Failure or the
 * value. Retry policies are immutable attempt states: tryAgain returns the next state or empty,
 * and getTimeoutInSecs on that next state gives the wait before it runs. runImpl starts each
 * attempt through CompletableFuture.runAsync and inspects the future the supplier returns. On
 * TryAgain it schedules a recursive runImpl on one shared single-thread scheduler and passes that
 * run's outcome into the outer future. A Canceller is polled before each attempt and before each
 * reschedule, and Failure converts any outcome to a BillingResult or an Error.
 */
package com.privonor.android.mobile;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;

final class AsyncRetryScheduler {
  /**
   * One thread shared by every run in the process, so delayed retries queue behind each other;
   * each scheduled task only starts a nested runImpl, whose attempt is then handed to runAsync.
   */
  private static final ScheduledExecutorService scheduledExecutorService =
      Executors.newSingleThreadScheduledExecutor();

  /**
   * Entry-point form of a retry state: the factories build the first attempt (index 0, no
   * exhaustion supplier), and withOnExhausted returns a copy that carries a supplier.
   */
  public abstract static class RetryPolicy extends IRetryAttempt {
    /**
     * May be null, since both factories pass null; runImpl then records a null override on
     * Exhausted and toBillingResult falls back to its generic result.
     */
    private final Supplier<BillingResult> onExhausted;

    protected RetryPolicy(Supplier<BillingResult> onExhausted) {
      this.onExhausted = onExhausted;
    }

    @Override
    Supplier<BillingResult> getOnExhausted() {
      return onExhausted;
    }

    /**
     * Retries with a fixed wait. With maxNumAttempts 3, the indices run 0, 1, 2, so there are
     * three attempts in all and the third TryAgain gets an empty Optional, which exhausts the run;
     * with maxNumAttempts 1 or less the first TryAgain already exhausts.
     */
    public static final class Constant extends RetryPolicy {
      private final int attemptIndex;
      private final int maxNumAttempts;
      private final float delayBetweenAttemptsInSecs;

      @Override
      public String toString() {
        return String.format(
            Locale.getDefault(),
            "%s (attemptIndex=%d maxNumAttempts=%d delayBetweenAttemptsInSecs=%f)",
            Constant.class.getSimpleName(),
            attemptIndex,
            maxNumAttempts,
            delayBetweenAttemptsInSecs);
      }

      /**
       * Keeps the current index and delay, so swapping the supplier mid-run does not reset
       * progress.
       */
      @Override
      public RetryPolicy withOnExhausted(Supplier<BillingResult> supplier) {
        return new Constant(attemptIndex, maxNumAttempts, delayBetweenAttemptsInSecs, supplier);
      }

      @Override
      float getTimeoutInSecs() {
        return delayBetweenAttemptsInSecs;
      }

      @Override
      Optional<IRetryAttempt> tryAgain() {
        int nextAttemptIndex = attemptIndex + 1;
        boolean hasMoreAttempts = nextAttemptIndex < maxNumAttempts;
        // The next state carries the exhaustion supplier forward, so it survives every step until
        // tryAgain returns empty.
        return OptionalUtils.of(
            hasMoreAttempts,
            () ->
                new Constant(
                    nextAttemptIndex,
                    maxNumAttempts,
                    delayBetweenAttemptsInSecs,
                    getOnExhausted()));
      }

      private Constant(
          int attemptIndex,
          int maxNumAttempts,
          float delayBetweenAttemptsInSecs,
          Supplier<BillingResult> onExhausted) {
        super(onExhausted);
        this.attemptIndex = attemptIndex;
        this.maxNumAttempts = maxNumAttempts;
        this.delayBetweenAttemptsInSecs = delayBetweenAttemptsInSecs;
      }
    }

    /**
     * nextDelayInSecs is the wait that was applied before this attempt; the first state holds 0
     * because runImpl starts the first attempt without scheduling.
     */
    public static final class Exponential extends RetryPolicy {
      private final float baseDelayInSecs;
      private final Float maxDelayInSecs;
      private final Float maxRandomExtraDelayInSecs;
      private final int maxNumAttempts;
      private final int attemptIndex;
      private final float nextDelayInSecs;

      @Override
      public String toString() {
        return String.format(
            Locale.getDefault(),
            "%s (attemptIndex=%d nextDelayInSecs=%f maxNumAttempts=%d maxDelayInSecs=%s maxRandomExtraDelayInSecs=%s)",
            Exponential.class.getSimpleName(),
            attemptIndex,
            nextDelayInSecs,
            maxNumAttempts,
            maxDelayInSecs != null ? String.valueOf(maxDelayInSecs) : "<none>",
            maxRandomExtraDelayInSecs != null
                ? String.valueOf(maxRandomExtraDelayInSecs)
                : "<none>");
      }

      @Override
      public RetryPolicy withOnExhausted(Supplier<BillingResult> supplier) {
        return new Exponential(
            baseDelayInSecs,
            maxDelayInSecs,
            maxRandomExtraDelayInSecs,
            maxNumAttempts,
            attemptIndex,
            nextDelayInSecs,
            supplier);
      }

      @Override
      float getTimeoutInSecs() {
        return nextDelayInSecs;
      }

      @Override
      Optional<IRetryAttempt> tryAgain() {
        // Exhaustion is checked before any delay is computed, so no random value is drawn for the
        // final failed attempt.
        int nextAttemptIndex = attemptIndex + 1;

        if (nextAttemptIndex >= maxNumAttempts) {
          return Optional.empty();
        }

        float randomExtraDelay = 0.0f;
        // A null or non-positive jitter bound leaves the extra delay at 0.
        if (maxRandomExtraDelayInSecs != null && maxRandomExtraDelayInSecs > 0.0f) {
          randomExtraDelay = MiscUtils.randomInclusive(maxRandomExtraDelayInSecs);
        }

        // The exponent uses the current index, not the next one, so the first retry waits the base
        // delay. With base 0.5 the waits are 0.5, 1.0, 2.0, 4.0 s plus the random extra, and with
        // a cap of 3.0 the fourth becomes 3.0. The cap is applied after the jitter is added, so
        // the jitter never pushes a delay past it.
        double nextDelayInSecs = baseDelayInSecs * Math.pow(2.0, attemptIndex) + randomExtraDelay;
        if (maxDelayInSecs != null) {
          nextDelayInSecs = Math.min(nextDelayInSecs, maxDelayInSecs);
        }

        // The double is narrowed to float for storage, and getTimeoutInSecs on the new state
        // returns it as the wait before the next attempt.
        return Optional.of(
            new Exponential(
                baseDelayInSecs,
                maxDelayInSecs,
                maxRandomExtraDelayInSecs,
                maxNumAttempts,
                nextAttemptIndex,
                (float) nextDelayInSecs,
                getOnExhausted()));
      }

      private Exponential(
          float baseDelayInSecs,
          Float maxDelayInSecs,
          Float maxRandomExtraDelayInSecs,
          int maxNumAttempts,
          int attemptIndex,
          float nextDelayInSecs,
          Supplier<BillingResult> onExhausted) {
        super(onExhausted);
        this.baseDelayInSecs = baseDelayInSecs;
        this.maxDelayInSecs = maxDelayInSecs;
        this.maxRandomExtraDelayInSecs = maxRandomExtraDelayInSecs;
        this.maxNumAttempts = maxNumAttempts;
        this.attemptIndex = attemptIndex;
        this.nextDelayInSecs = nextDelayInSecs;
      }
    }

    public static Constant forConstant(int maxNumAttempts, float delayBetweenAttemptsInSecs) {
      // Starts at index 0, so maxNumAttempts counts the first attempt too.
      return new Constant(0, maxNumAttempts, delayBetweenAttemptsInSecs, null);
    }

    public static Exponential forExponential(
        float baseDelayInSecs,
        Float maxDelayInSecs,
        Float maxRandomExtraDelayInSecs,
        int maxNumAttempts) {
      return new Exponential(
          baseDelayInSecs,
          maxDelayInSecs,
          maxRandomExtraDelayInSecs,
          maxNumAttempts,
          0,
          0.0f,
          null);
    }

    /**
     * Converts millisecond profiles to seconds by dividing by 1000, e.g. 1500 ms becomes 1.5 s. A
     * null backout cap or jitter stays null, which means no cap and no jitter.
     */
    public static RetryPolicy fromProfile(RetryProfile retryProfile) {
      RetryPolicy retryPolicy =
          retryProfile.fold(
              uniform -> forConstant(uniform.getMaxNumAttempts(), uniform.getIntervalMillis() / 1e3f),
              backout ->
                  forExponential(
                      backout.getBaseIntervalMillis() / 1e3f,
                      backout.getMaxIntervalMillis() != null
                          ? Float.valueOf(backout.getMaxIntervalMillis().intValue() / 1e3f)
                          : null,
                      backout.getMaxRandomExtraDelayMillis() != null
                          ? Float.valueOf(backout.getMaxRandomExtraDelayMillis().intValue() / 1e3f)
                          : null,
                      backout.getMaxNumAttempts()));
      // Guards against fold yielding null, so callers always receive a policy.
      Objects.requireNonNull(retryPolicy);
      return retryPolicy;
    }

    public static RetryPolicy fromRetryPolicies(
        RetryPolicies retryPolicies,
        Function<RetryPolicies, RetryProfile> retryProfileExtractor,
        Supplier<RetryProfile> retryProfileOverrideSupplier) {
      // Order of preference: the profile the extractor picks from retryPolicies, then that
      // object's default override when the extractor returns null, then the override supplier's
      // profile when retryPolicies is null or gave nothing. If all of these are missing, the
      // shared default exponential policy is used.
      return OptionalUtils.<RetryProfile>or(
              Optional.ofNullable(retryPolicies)
                  .flatMap(
                      retryPoliciesObj -> {
                        RetryProfile retryProfile = retryProfileExtractor.apply(retryPoliciesObj);
                        return Optional.ofNullable(
                            (retryProfile == null)
                                ? retryPoliciesObj.getDefaultRetryProfileOverride()
                                : retryProfile);
                      }),
              () ->
                  Optional.ofNullable(retryProfileOverrideSupplier)
                      .flatMap(
                          retryProfileOverrideSupplier2 ->
                              Optional.ofNullable(retryProfileOverrideSupplier2.get())))
          .map(RetryPolicy::fromProfile)
          .orElse(DefaultRetryPolicyHolder.INSTANCE);
    }
  }

  /**
   * Uses the default exponential policy and a canceller that is never cancelled.
   */
  public static <T> CompletableFuture<Either<Failure, T>> run(
      Supplier<CompletableFuture<Either<Action, T>>> supplier) {
    return run(null, null, supplier);
  }

  public static <T> CompletableFuture<Either<Failure, T>> run(
      RetryPolicy retryPolicy, Supplier<CompletableFuture<Either<Action, T>>> supplier) {
    return run(retryPolicy, null, supplier);
  }

  public static <T> CompletableFuture<Either<Failure, T>> run(
      Canceller canceller, Supplier<CompletableFuture<Either<Action, T>>> supplier) {
    return run(null, canceller, supplier);
  }

  public static <T> CompletableFuture<Either<Failure, T>> run(
      RetryPolicy retryPolicy,
      Canceller canceller,
      Supplier<CompletableFuture<Either<Action, T>>> supplier) {
    // A null policy falls back to the shared default; a null canceller is resolved inside runImpl.
    return runImpl(
        (retryPolicy != null) ? retryPolicy : DefaultRetryPolicyHolder.INSTANCE, canceller, supplier);
  }

  /**
   * Performs one attempt and returns at once with a future that is completed later. A TryAgain
   * action recurses through the scheduler with the next retry state, so one chain of nested
   * futures, one per attempt, feeds this call's resultFuture. The supplier is called afresh for
   * every attempt and must return a new attempt each time.
   */
  static <T> CompletableFuture<Either<Failure, T>> runImpl(
      IRetryAttempt retryAttempt,
      Canceller canceller,
      Supplier<CompletableFuture<Either<Action, T>>> supplier) {
    CompletableFuture<Either<Failure, T>> resultFuture = new CompletableFuture<>();

    // DEFAULT CANCELLER THAT IS NEVER CANCELLED
    if (canceller == null) {
      // The shared holder instance is never handed out, so nothing can cancel it.
      canceller = Canceller.DefaultInstanceHolder.INSTANCE;
    }

    /// OPTIMIZATION FOR AN ALREADY CANCELLED TASK
    if (Canceller.isCancelled2(canceller)) {
      // Completes before returning, so the caller receives an already completed future and the
      // supplier is never called.
      FutureUtils.completeAsLeft(resultFuture, Failure.Cancelled.InstanceHolder.INSTANCE);
    } else {
      // A final copy is needed because the lambdas below capture it, and canceller itself is
      // reassigned above.
      Canceller resolvedCanceller = canceller;
      CompletableFuture.runAsync(
          () -> {
            // Checked again because cancellation may happen between the first check and the moment
            // the async task runs.
            if (Canceller.isCancelled2(resolvedCanceller)) {
              FutureUtils.completeAsLeft(resultFuture, Failure.Cancelled.InstanceHolder.INSTANCE);
            } else {
              try {
                // KICKOFF
                FutureUtils.ifCompleted(
                    supplier.get(),
                    // EITHER
                    x ->
                        x.voidFold(
                            // LEFT(ACTION)
                            action -> {
                              if (action instanceof Action.TryAgain) {
                                // Cancellation is checked before advancing, so a cancelled run
                                // ends as Cancelled, not as Exhausted or with one more scheduled
                                // attempt.
                                if (Canceller.isCancelled2(resolvedCanceller)) {
                                  FutureUtils.completeAsLeft(
                                      resultFuture, Failure.Cancelled.InstanceHolder.INSTANCE);
                                } else {
                                  // ADVANCE RETRY ATTEMPT
                                  OptionalUtils.voidFold(
                                      retryAttempt.tryAgain(),
                                      nextRetryAttempt -> {
                                        // SCHEDULE NEW RUN ATTEMPT
                                        Logger.debug(
                                            "[AsyncRetryScheduler] Re-scheduling [%s]",
                                            nextRetryAttempt.toString());
                                        // The wait is converted from seconds to milliseconds and
                                        // truncated by the long cast, e.g. 0.55 s becomes 550 ms.
                                        scheduledExecutorService.schedule(
                                            () -> {
                                              // The nested run's outcome, whether success or any
                                              // Failure, completes this level's future, and so
                                              // travels back up to the first caller.
                                              FutureUtils.ifCompleted(
                                                  runImpl(
                                                      nextRetryAttempt, resolvedCanceller, supplier),
                                                  resultFuture::complete);
                                            },
                                            (long) (nextRetryAttempt.getTimeoutInSecs() * 1e3f),
                                            TimeUnit.MILLISECONDS);
                                      },
                                      () ->
                                          FutureUtils.completeAsLeft(
                                              resultFuture,
                                              (Failure.Exhausted.getInstance())
                                                  .withBillingResultOverride(
                                                      Optional.ofNullable(
                                                              retryAttempt.getOnExhausted())
                                                          .map(Supplier::get)
                                                          .orElse(null))));
                                }
                              } else if (action instanceof Action.Terminate) {
                                // TERMINATE
                                FutureUtils.completeAsLeft(
                                    resultFuture, Failure.Terminated.of((Action.Terminate) action));
                              } else {
                                // ABORT
                                FutureUtils.completeAsLeft(
                                    resultFuture,
                                    new Failure.Aborted(
                                        Error.of(
                                            "Unsupported async retry scheduler action: '%s'",
                                            action.getClass().getSimpleName())));
                              }
                            },
                            // RIGHT(RESULT)
                            result -> FutureUtils.completeAsRight(resultFuture, (T) result)),
                    // ATTEMPT COMPLETED EXCEPTIONALLY
                    exception ->
                        FutureUtils.completeAsLeft(
                            resultFuture,
                            new Failure.Aborted(
                                Error.of(
                                    exception, "Async retry scheduler attempt has completed exceptionally"))),
                    /* executor= */ null);
              } catch (Throwable e) {
                // EXCEPTION
                FutureUtils.completeAsLeft(
                    resultFuture,
                    new Failure.Aborted(Error.of(e, "Async retry scheduler has caught an exception")));
              }
            }
          });
    }

    // Returned before the attempt has run; callers must not expect it to be completed yet.
    return resultFuture;
  }

  /**
   * Cooperative cancellation: it does not interrupt an attempt already running and is only read at
   * the start of an attempt and on TryAgain. AtomicBoolean makes a cancel from any thread visible
   * to the scheduler and async threads.
   */
  public static final class Canceller {
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public void cancel() {
      cancelled.set(true);
    }

    private boolean isCancelled() {
      return cancelled.get();
    }

    static boolean isCancelled2(Canceller canceller) {
      return canceller.isCancelled();
    }

    private static final class DefaultInstanceHolder {
      public static final Canceller INSTANCE = new Canceller();
    }
  }

  /**
   * The left side the supplier returns to steer the scheduler: TryAgain asks for the next retry,
   * and Terminate stops the run with an optional message.
   */
  public abstract static class Action {
    public static final class TryAgain extends Action {
      private static final TryAgain INSTANCE = new TryAgain();

      static TryAgain getInstance3() {
        return INSTANCE;
      }
    }

    public static final class Terminate extends Action {
      private final String message;

      private Terminate() {
        this(null);
      }

      private Terminate(String message) {
        this.message = message;
      }

      /**
       * Shared message-less instance, returned by forTerminate().
       */
      private static final Terminate INSTANCE = new Terminate();

      static Terminate getInstance2() {
        return INSTANCE;
      }

      public Optional<String> getMessage() {
        return Optional.ofNullable(message);
      }
    }

    public static Terminate forTerminate() {
      return Terminate.getInstance2();
    }

    /**
     * Each call creates a new instance; a null message behaves like the shared instance once
     * converted by Terminated.of.
     */
    public static Terminate forTerminate(String message) {
      return new Terminate(message);
    }

    public static Terminate forTerminate(Error error) {
      return forTerminate(error.message);
    }

    public static TryAgain forTryAgain() {
      return TryAgain.getInstance3();
    }
  }

  /**
   * Contract for one retry step: tryAgain gives the next state or empty when exhausted,
   * getTimeoutInSecs gives the wait before that state's attempt, and getOnExhausted may be null.
   */
  abstract static class IRetryAttempt {
    abstract Optional<IRetryAttempt> tryAgain();

    abstract Supplier<BillingResult> getOnExhausted();

    abstract float getTimeoutInSecs();

    public abstract RetryPolicy withOnExhausted(Supplier<BillingResult> supplier);
  }

  /**
   * The closed set of ways a run can fail; fold and the converters below assume only these four
   * subclasses exist.
   */
  public abstract static class Failure {
    public static final class Aborted extends Failure {
      public final Error error;

      Aborted(Error error) {
        this.error = error;
      }

      @Override
      public String toString() {
        return "Aborted: " + error;
      }
    }

    /**
     * The shared instance has no override; withBillingResultOverride always builds a new instance,
     * so the shared one is never changed.
     */
    public static final class Exhausted extends Failure {
      private static final class InstanceHolder {
        public static final Exhausted instance = new Exhausted(null);
      }

      public static Exhausted getInstance() {
        return InstanceHolder.instance;
      }

      private final BillingResult billingResultOverride;

      private Exhausted(BillingResult billingResultOverride) {
        this.billingResultOverride = billingResultOverride;
      }

      Optional<BillingResult> getBillingResultOverride() {
        return Optional.ofNullable(billingResultOverride);
      }

      @Override
      public String toString() {
        return "Exhausted";
      }

      public Exhausted withBillingResultOverride(BillingResult billingResult) {
        return new Exhausted(billingResult);
      }
    }

    public static final class Terminated extends Failure {
      private final String message;

      private Terminated() {
        this(null);
      }

      private Terminated(String message) {
        this.message = message;
      }

      public Optional<String> getMessage() {
        // The message is passed through NonEmptyString before it is returned, and toString falls
        // back to "Terminated" when nothing comes back.
        return NonEmptyString.of(message).map(NonEmptyString::getString);
      }

      @Override
      public String toString() {
        return getMessage().orElse("Terminated");
      }

      private static final class DefaultInstanceHolder {
        public static final Terminated INSTANCE = new Terminated();
      }

      public static Terminated getDefault() {
        return DefaultInstanceHolder.INSTANCE;
      }

      /**
       * A present message yields a new Terminated; an absent one reuses the shared default.
       */
      public static Terminated of(Action.Terminate action) {
        return OptionalUtils.fold(
            action.getMessage(), Terminated::new, () -> DefaultInstanceHolder.INSTANCE);
      }
    }

    /**
     * Only the holder's single instance exists, and runImpl uses it for every cancellation.
     */
    public static final class Cancelled extends Failure {
      private static final class InstanceHolder {
        public static final Cancelled INSTANCE = new Cancelled();
      }
    }

    /**
     * Dispatch by instanceof; anything that is not Aborted, Exhausted or Terminated is cast to
     * Cancelled.
     */
    public <T> T fold(
        Function<Aborted, T> onAborted,
        Function<Exhausted, T> onExhausted,
        Function<Terminated, T> onTerminated,
        Function<Cancelled, T> onCancelled) {
      if (this instanceof Aborted) {
        return onAborted.apply((Aborted) this);
      } else if (this instanceof Exhausted) {
        return onExhausted.apply((Exhausted) this);
      } else if (this instanceof Terminated) {
        return onTerminated.apply((Terminated) this);
      } else {
        return onCancelled.apply((Cancelled) this);
      }
    }

    /**
     * Aborted defers to its Error. Exhausted uses the override from the exhaustion supplier, or
     * else a code-6 result, and Terminated also maps to code 6 with its message. Cancelled maps to
     * USER_CANCELED.
     */
    public BillingResult toBillingResult() {
      return fold(
          aborted -> aborted.error.toBillingResult(),
          exhausted ->
              exhausted
                  .getBillingResultOverride()
                  .orElse(
                      BillingResult.create(6, "Exhausted all retries")),
          terminated -> BillingResult.create(6, terminated.toString()),
          cancelled -> BillingResultHelper.USER_CANCELED);
    }

    public Error toError() {
      return fold(
          aborted -> aborted.error,
          exhausted -> Error.of("Exhausted all retries"),
          terminated -> Error.of(terminated.toString()),
          cancelled -> Error.of("Retry was cancelled"));
    }
  }

  private static final class DefaultRetryPolicyHolder {
    /**
     * With these values a run makes at most three attempts: after the first fails it waits 0.5 s
     * plus jitter, after the second 1.0 s plus jitter, and a third TryAgain exhausts. The 3.0 s
     * cap is never reached with only three attempts.
     */
    public static final RetryPolicy INSTANCE =
        RetryPolicy.forExponential(
            /* baseDelayInSecs= */ 0.5f,
            /* maxDelayInSecs= */ 3.0f,
            /* maxRandomExtraDelayInSecs= */ 0.1f,
            /* maxNumAttempts= */ 3);
  }
}
