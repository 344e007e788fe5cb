/*
 * Static helpers for composing CompletableFuture values, many of which carry an Either (a left or
 * a right) or an Optional. Nearly every combinator takes an optional executor: when it is null,
 * the async stage runs on CompletableFuture's default async pool, and the overloads without that
 * parameter pass null. The Either combinators run a step on a right and pass a left through
 * untouched, so a chain stops doing work at the first left. Other helpers start batches of futures
 * (all, join, parallel, sequence, windowed), retry a task through AsyncRetryScheduler, and put
 * deadlines on futures using one shared scheduler thread. Failures that nobody would otherwise
 * observe are written to Logger.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

final class FutureUtils {

    /**
     * Shared, already-completed futures returned by completedAsTrue and completedAsFalse, so those
     * calls allocate nothing.
     */
    private static final CompletableFuture<Boolean> COMPLETABLE_FUTURE_TRUE = CompletableFuture.completedFuture(Boolean.TRUE);
    private static final CompletableFuture<Boolean> COMPLETABLE_FUTURE_FALSE = CompletableFuture.completedFuture(Boolean.FALSE);

    public static <T> CompletableFuture<List<T>> all(List<CompletableFuture<T>> futures,
                                                     ExecutorService indirectExecutor) {
        // allOf completes only after every input has settled, so each join below returns at once
        // without blocking. If any input failed, allOf fails and the list is never built. Results
        // keep the input order: inputs [f0, f1] yield [f0's value, f1's value].
        return map(CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])), done ->
                        futures.stream()
                                .map(CompletableFuture::join)
                                .collect(Collectors.toList()),
                indirectExecutor);
    }

    public static <A, B> CompletableFuture<Either<A, List<B>>> append(
            CompletableFuture<Either<A, List<B>>> futureList, CompletableFuture<Either<A, B>> futureItem,
            ExecutorService indirectExecutor) {
        // A left from futureList is passed on as it is, and futureItem is not awaited. Otherwise
        // the item's left becomes the result, or its right is appended to the list.
        return flatMapRight(futureList, list ->
                        mapRight(futureItem, item -> ListUtils.append(list, item), indirectExecutor),
                indirectExecutor);
    }

    public static <T> CompletableFuture<T> async(Supplier<T> supplier,
                                                 ExecutorService indirectExecutor) {
        // When the executor is null, supplyAsync uses CompletableFuture's default async pool.
        CompletableFuture<T> future = indirectExecutor != null
                ? CompletableFuture.supplyAsync(supplier, indirectExecutor)
                : CompletableFuture.supplyAsync(supplier);

        // Log a failure of the task so that it is not lost when nobody observes the future.
        return future.whenComplete((res, ex) -> {
            // The returned stage is the whenComplete stage. It settles with the same value or
            // error as the task, so callers still see the failure.
            if (ex != null) Logger.warnD(ex, "Uncaught throwable in async task");
        });
    }

    public static <T> void bridge(CompletableFuture<T> source, CompletableFuture<T> target,
                                  ExecutorService indirectExecutor) {
        // Unwrapping the error means target fails with the underlying error rather than a
        // CompletionException wrapper. Completing an already-completed target has no effect.
        ifCompleted(source, (res, ex) -> {
            if (ex != null) target.completeExceptionally(unwrapCompletion(ex));
            else target.complete(res);
        }, indirectExecutor);
    }

    /**
     * Runs the action asynchronously after the future settles. The stage returned by
     * whenCompleteAsync is discarded, so a throw from the action is not reported here.
     */
    private static <T> void ifCompleted(CompletableFuture<T> future,
                                        BiConsumer<? super T, ? super Throwable> action,
                                        ExecutorService indirectExecutor) {
        if (indirectExecutor != null)
            future.whenCompleteAsync(action, indirectExecutor);
        else
            future.whenCompleteAsync(action);
    }

    public static <B> void completeAsError(CompletableFuture<Either<Error, B>> source,
                                           String message) {
        // Completes source with a left holding an Error built from the message.
        completeAsLeft(source, Error.of(message));
    }

    public static <B> void completeAsError(CompletableFuture<Either<Error, B>> source,
                                           String message, Throwable cause) {
        // Same as the message-only overload, but the Error also carries the cause.
        completeAsLeft(source, Error.of(cause, message));
    }

    public static <A, B> void completeAsLeft(CompletableFuture<Either<A, B>> source, A a) {
        // As with complete, this has no effect if source has already been completed.
        source.complete(Either.left(a));
    }

    public static <A, B> void completeAsRight(CompletableFuture<Either<A, B>> source, B b) {
        source.complete(Either.right(b));
    }

    public static <T> CompletableFuture<T> completed(T result) {
        return CompletableFuture.completedFuture(result);
    }

    public static CompletableFuture<Boolean> completedAsFalse() {
        return COMPLETABLE_FUTURE_FALSE;
    }

    public static <A, B> CompletableFuture<Either<A, B>> completedAsLeft(A a) {
        return CompletableFuture.completedFuture(Either.left(a));
    }

    public static <A, B> CompletableFuture<Either<A, B>> completedAsRight(B b) {
        return CompletableFuture.completedFuture(Either.right(b));
    }

    public static CompletableFuture<Boolean> completedAsTrue() {
        return COMPLETABLE_FUTURE_TRUE;
    }

    /**
     * If files1 is a left, it is the result and files2 is not awaited. If files1 is a right and
     * files2 is a left, files2's left is the result. Only two rights are concatenated, with list1
     * first.
     */
    public static <A, B> CompletableFuture<Either<A, List<B>>> concat(
            CompletableFuture<Either<A, List<B>>> files1, CompletableFuture<Either<A, List<B>>> files2,
            ExecutorService indirectExecutor) {
        return flatMapRight(files1, list1 ->
                        mapRight(files2, list2 -> ListUtils.concat(list1, list2), indirectExecutor),
                indirectExecutor);
    }

    /**
     * Observes a future's settlement with {@code onValue}. A failure of the future, or a throw
     * from {@code onValue}, is logged under {@code stageName}.
     */
    private static <T> void consumeCompleted(CompletableFuture<T> source, Consumer<? super T> onValue,
                                             String stageName, ExecutorService indirectExecutor) {
        // A source failure goes to the first handler. A throw from onValue goes to the second, and
        // each handler logs with stageName so the origin of the error is identifiable.
        consumeCompleted(source, onValue,
                error -> Logger.error(error,
                        "[FutureUtils] `%s` source completed exceptionally, nothing observed it",
                        stageName),
                error -> Logger.error(error,
                        "[FutureUtils] `%s` action threw", stageName),
                indirectExecutor);
    }

    public static <T> CompletableFuture<T> deferred() {
        return new CompletableFuture<>();
    }

    public static <A, B> CompletableFuture<Either<Unit, B>> dropLeft(
            CompletableFuture<Either<A, B>> future, ExecutorService indirectExecutor) {
        // A right passes through unchanged. Any left value is thrown away and replaced with
        // Either.leftUnit().
        return map(future, either -> either.flatMapLeft(a -> Either.leftUnit()), indirectExecutor);
    }

    public static <A, B> CompletableFuture<Either<A, Unit>> dropRight(
            CompletableFuture<Either<A, B>> future, ExecutorService indirectExecutor) {
        // A left passes through unchanged. Any right value is replaced with Either.rightUnit().
        return map(future, either -> either.flatMapRight(b -> Either.rightUnit()), indirectExecutor);
    }

    public static <T, U> CompletableFuture<U> flatMap(CompletableFuture<T> source,
                                                      Function<T, CompletableFuture<U>> transformer,
                                                      ExecutorService indirectExecutor) {
        // The transformer's future is flattened into the result. A throw from the transformer, or
        // a failure of the future it returns, makes the result fail.
        return indirectExecutor != null
                ? source.thenComposeAsync(transformer, indirectExecutor)
                : source.thenComposeAsync(transformer);
    }

    public static <A, B, A1> CompletableFuture<Either<A1, B>> flatMapLeft(
            CompletableFuture<Either<A, B>> source, Function<A, CompletableFuture<Either<A1, B>>> leftTransformer,
            ExecutorService indirectExecutor) {
        // A right is rewrapped in an already-completed future, so only a left triggers further
        // asynchronous work.
        return flatMap(source, either -> either.fold(leftTransformer,
                FutureUtils::completedAsRight), indirectExecutor);
    }

    public static <A, B, B1> CompletableFuture<Either<A, B1>> flatMapRight(
            CompletableFuture<Either<A, B>> source,
            Function<B, CompletableFuture<Either<A, B1>>> rightTransformer,
            ExecutorService indirectExecutor) {
        // A left is rewrapped in an already-completed future, so only a right triggers the
        // transformer and its further asynchronous work.
        return flatMap(source, either -> either.fold(FutureUtils::completedAsLeft,
                rightTransformer), indirectExecutor);
    }

    public static <T, U> CompletableFuture<Optional<U>> flatMapT(CompletableFuture<Optional<T>> future,
                                                                 Function<T, CompletableFuture<Optional<U>>> transformer,
                                                                 ExecutorService indirectExecutor) {
        // An empty Optional becomes an already-completed empty result without calling the
        // transformer.
        return flatMap(future, optional -> OptionalUtils.fold(optional, transformer,
                () -> CompletableFuture.completedFuture(Optional.empty())), indirectExecutor);
    }

    public static <A, B, U> CompletableFuture<U> fold(CompletableFuture<Either<A, B>> source,
                                                      Function<A, ? extends U> leftMapper,
                                                      Function<B, ? extends U> rightMapper,
                                                      ExecutorService indirectExecutor) {
        // Collapses both sides into one value of type U. Which mapper runs depends on whether the
        // settled Either is a left or a right.
        return map(source, either -> either.fold(leftMapper, rightMapper), indirectExecutor);
    }

    public static <T> void ifCompleted(CompletableFuture<T> future,
                                       Consumer<? super T> action,
                                       ExecutorService indirectExecutor) {
        // The source's failure and any throw from the action are logged under the name
        // "ifCompleted"; the action itself only receives values.
        consumeCompleted(future, action, "ifCompleted", indirectExecutor);
    }

    public static <A, B> void ifLeft(CompletableFuture<Either<A, B>> source, Consumer<? super A> leftAction,
                                     ExecutorService indirectExecutor) {
        // The action runs only for a left; a right settlement does nothing visible.
        consumeCompleted(source, either -> either.ifLeft(leftAction), "ifLeft", indirectExecutor);
    }

    public static <A, B> void ifRight(CompletableFuture<Either<A, B>> source, Consumer<? super B> rightAction,
                                      ExecutorService indirectExecutor) {
        // The action runs only for a right; a left settlement does nothing visible.
        consumeCompleted(source, either -> either.ifRight(rightAction), "ifRight", indirectExecutor);
    }

    public static <A, B> CompletableFuture<Either<A, List<B>>> join(List<CompletableFuture<Either<A, B>>> files,
                                                                    ExecutorService indirectExecutor) {
        // The reduce starts from a completed empty right. Each future is appended in list order,
        // so [f0, f1, f2] becomes append(append(append(empty, f0), f1), f2). The concat combiner
        // is needed only when the stream is split, as in a parallel stream. Every input future
        // already exists, so all of them run regardless, but the first left in list order becomes
        // the result.
        return files.stream().reduce(completedAsRight(Collections.emptyList()),
                (acc, x) -> append(acc, x, indirectExecutor),
                (file1, file2) -> concat(file1, file2, indirectExecutor));
    }

    public static <T, U> CompletableFuture<Optional<U>> mapT(CompletableFuture<Optional<T>> future,
                                                             Function<T, U> transformer,
                                                             ExecutorService indirectExecutor) {
        // Wraps the transformer's plain value into a completed Optional, so that flatMapT handles
        // the empty case.
        return flatMapT(future, t -> CompletableFuture.completedFuture(Optional.of(transformer.apply(t))),
                indirectExecutor);
    }

    public static <A, B, C> CompletableFuture<Either<A, List<B>>> parallel(Collection<C> inputs,
                                                                           Function<C, CompletableFuture<Either<A, B>>> operation,
                                                                           ExecutorService indirectExecutor) {
        // collect calls operation on every input right away, so all operations are in flight
        // before join starts combining their results in input order.
        List<CompletableFuture<Either<A, B>>> futures = inputs.stream()
                .map(operation)
                .collect(Collectors.toList());
        return join(futures, indirectExecutor);
    }

    public static <T, U> CompletableFuture<U> map(CompletableFuture<T> source,
                                                  Function<T, U> transformer,
                                                  ExecutorService indirectExecutor) {
        // The transformer runs on the given executor, or on the default async pool when the
        // executor is null. If it throws, the returned future fails with a CompletionException.
        return indirectExecutor != null
                ? source.thenApplyAsync(transformer, indirectExecutor)
                : source.thenApplyAsync(transformer);
    }

    public static <A, B, A1, B1> CompletableFuture<Either<A1, B1>> mapBoth(CompletableFuture<Either<A, B>> source,
                                                                            Function<A, A1> leftMapper, Function<B, B1> rightMapper,
                                                                            ExecutorService indirectExecutor) {
        // Maps a left with leftMapper or a right with rightMapper in a single async stage.
        return indirectExecutor != null
                ? source.thenApplyAsync(either -> either.mapBoth(leftMapper, rightMapper), indirectExecutor)
                : source.thenApplyAsync(either -> either.mapBoth(leftMapper, rightMapper));
    }

    public static <A, B, A1> CompletableFuture<Either<A1, B>> mapLeft(CompletableFuture<Either<A, B>> source,
                                                                      Function<A, A1> leftTransformer,
                                                                      ExecutorService indirectExecutor) {
        // Changes only a left value; a right passes through unchanged.
        return map(source, either -> either.mapLeft(leftTransformer), indirectExecutor);
    }

    public static <A, B, B1> CompletableFuture<Either<A, B1>> mapRight(CompletableFuture<Either<A, B>> source,
                                                                       Function<B, B1> rightTransformer,
                                                                       ExecutorService indirectExecutor) {
        // Changes only a right value; a left passes through unchanged.
        return map(source, either -> either.mapRight(rightTransformer), indirectExecutor);
    }

    public static <A, B> CompletableFuture<Either<A, B>> recoverAsLeft(
            CompletableFuture<Either<A, B>> source,
            Function<Throwable, A> transformer,
            ExecutorService indirectExecutor) {
        // A normally completed Either is returned unchanged. A failure is unwrapped from
        // CompletionException and turned into a left, so the returned future completes normally
        // unless the transformer itself throws.
        final BiFunction<Either<A, B>, Throwable, Either<A, B>> recovery =
                (either, ex) -> ex != null
                        ? Either.left(transformer.apply(unwrapCompletion(ex)))
                        : either;
        return indirectExecutor != null
                ? source.handleAsync(recovery, indirectExecutor)
                : source.handleAsync(recovery);
    }

    static <T> CompletableFuture<Either<BillingResult, T>> runWithRetry(
            Supplier<CompletableFuture<Either<BillingResult, T>>> operation,
            AsyncRetryScheduler.RetryPolicy policy,
            AsyncRetryScheduler.Canceller stop,
            ExecutorService indirectExecutor) {
        // Billing form: BillingResult.isRecoverable decides whether to retry, and a scheduler
        // Failure is converted with Failure.toBillingResult.
        return runWithRetry(operation, BillingResult::isRecoverable,
                AsyncRetryScheduler.Failure::toBillingResult, policy, stop, indirectExecutor);
    }

    static <L, T> CompletableFuture<Either<L, T>> runWithRetry(
            Supplier<CompletableFuture<Either<L, T>>> operation,
            Predicate<L> isRecoverable,
            Function<AsyncRetryScheduler.Failure, L> toFinalLeft,
            AsyncRetryScheduler.RetryPolicy policy,
            AsyncRetryScheduler.Canceller stop,
            ExecutorService indirectExecutor) {
        // Holds the most recent left from any attempt. It is read after the scheduler gives up, so
        // the caller gets the real last error rather than a generic one.
        AtomicReference<L> lastLeft = new AtomicReference<>();
        // Each attempt calls operation.get() afresh. A left is logged, stored, and turned into a
        // left Action: try again if the predicate finds it recoverable, otherwise terminate. A
        // right is handed to the scheduler as the whole original Either, which becomes the final
        // answer.
        CompletableFuture<Either<AsyncRetryScheduler.Failure, Either<L, T>>> classifiedRun =
                AsyncRetryScheduler.run(policy, stop,
                        () -> flatMap(operation.get(), result -> result.fold(
                                left -> {
                                    Logger.errorD(left.toString());
                                    lastLeft.set(left);
                                    return completedAsLeft(isRecoverable.test(left)
                                            ? AsyncRetryScheduler.Action.forTryAgain()
                                            : AsyncRetryScheduler.Action.forTerminate());
                                },
                                right -> completedAsRight(result)),
                                indirectExecutor));
        // A right from the scheduler is the successful Either<L, T>. For a scheduler failure, the
        // last stored left wins. Only when no attempt ever produced a left is the Failure itself
        // converted with toFinalLeft.
        return map(classifiedRun, result -> result.getRightOr(failure -> {
            L left = lastLeft.get();
            return Either.left(left != null ? left : toFinalLeft.apply(failure));
        }), indirectExecutor);
    }

    static <T> CompletableFuture<Either<BillingResult, T>> runWithRetry(
            Supplier<CompletableFuture<Either<BillingResult, T>>> operation,
            AsyncRetryScheduler.RetryPolicy policy,
            ExecutorService indirectExecutor) {
        // Passes null as the canceller.
        return runWithRetry(operation, policy, null, indirectExecutor);
    }

    static <T> CompletableFuture<Either<BillingResult, T>> runWithRetry(
            Supplier<CompletableFuture<Either<BillingResult, T>>> operation,
            AsyncRetryScheduler.Canceller stop,
            ExecutorService indirectExecutor) {
        // Passes null as the retry policy.
        return runWithRetry(operation, null, stop, indirectExecutor);
    }

    static <T> CompletableFuture<Either<BillingResult, T>> runWithRetry(
            Supplier<CompletableFuture<Either<BillingResult, T>>> operation,
            ExecutorService indirectExecutor) {
        // Passes null for both the policy and the canceller.
        return runWithRetry(operation, null, null, indirectExecutor);
    }

    /**
     * One shared scheduler thread for every timeout; each task only hands off to an executor and
     * returns.
     */
    private static final ScheduledExecutorService TIMEOUT_SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    /**
     * Runs {@code onTimedOut} after the delay unless {@code future} is done by then. Unlike
     * {@link #timeout}, the future is not cancelled.
     */
    public static <T> void scheduleTimeout(CompletableFuture<T> future,
                                           long time,
                                           TimeUnit unit,
                                           Runnable onTimedOut,
                                           ExecutorService indirectExecutor) {
        // Scheduler-thread body. It only checks the future and hands onTimedOut to voidAsync, so a
        // slow callback never delays other timeouts on the single thread.
        TIMEOUT_SCHEDULER.schedule(() -> {
            try {
                // A future that has already settled, in any way, suppresses the callback.
                if (future.isDone()) return;
                voidAsync(onTimedOut, indirectExecutor);
            } catch (Throwable error) {
                // Catching here keeps a throw from escaping into the scheduled task, where it
                // would not be reported.
                Logger.warnD(error, "scheduleTimeout: scheduler-thread body threw");
            }
        }, time, unit);
    }

    /**
     * Cancels {@code future} after the delay and, if that cancel took effect, runs
     * {@code onTimedOut}. Returns the same future.
     */
    public static <T> CompletableFuture<T> timeout(CompletableFuture<T> future,
                                                   long time,
                                                   TimeUnit unit,
                                                   Runnable onTimedOut,
                                                   ExecutorService indirectExecutor) {
        // If scheduling itself throws, the error is logged and the future is still returned,
        // without a deadline.
        try {
            TIMEOUT_SCHEDULER.schedule(() -> {
                try {
                    // CompletableFuture.cancel completes the future with a CancellationException.
                    // It returns false when the future had already completed in another way, for
                    // example with a value, and in that case onTimedOut is skipped.
                    boolean cancelled = future.cancel(true);
                    if (!cancelled) return;
                    // The callback runs on the executor via voidAsync, which also logs any throw
                    // from it.
                    voidAsync(onTimedOut, indirectExecutor);
                } catch (Throwable error) {
                    Logger.warnD(error, "timeout: scheduler-thread for a future threw (" + future + ")");
                }
            }, time, unit);
        } catch (Throwable error) {
            Logger.errorD(error, "timeout: failed to schedule a timed out for a future (" + future + ")");
        }
        // Returns the same instance, so callers observe the cancellation directly on the future
        // they already hold.
        return future;
    }

    public static <A, B, C> CompletableFuture<Either<A, List<B>>> sequence(Collection<C> inputs,
                                                                           Function<C, CompletableFuture<Either<A, B>>> operation,
                                                                           ExecutorService indirectExecutor) {
        // operation.apply(x) runs inside the accumulator while the chain is built, so all
        // operations start immediately. The results are still collected in input order, and the
        // first left in that order is the result.
        return inputs.stream().reduce(completedAsRight(Collections.emptyList()),
                (acc, x) -> append(acc, operation.apply(x), indirectExecutor),
                (file1, file2) -> concat(file1, file2, indirectExecutor));
    }

    public static <A, B> CompletableFuture<Either<A, B>> toLeft(CompletableFuture<A> source,
                                                                Function<? super A, Boolean> condition,
                                                                Supplier<? extends B> defaultRight,
                                                                ExecutorService indirectExecutor) {
        // condition true gives left(value). Otherwise the value is discarded and defaultRight is
        // called to supply the right, lazily, only in that case.
        return map(source, value -> condition.apply(value) ? Either.left(value) : Either.right(defaultRight.get()),
                indirectExecutor);
    }

    public static <A, B> CompletableFuture<Either<A, B>> toRight(CompletableFuture<B> source,
                                                                 Function<? super B, Boolean> condition,
                                                                 Supplier<? extends A> defaultLeft,
                                                                 ExecutorService indirectExecutor) {
        // Mirror of toLeft: condition true keeps the value as a right. Otherwise defaultLeft
        // supplies the left, called only in that case.
        return map(source, value -> condition.apply(value) ? Either.right(value) : Either.left(defaultLeft.get()),
                indirectExecutor);
    }

    /**
     * Strips the {@link CompletionException} wrapper that completion stages put around the
     * underlying error.
     */
    private static Throwable unwrapCompletion(Throwable ex) {
        // A CompletionException with no cause is returned as it is, so there is always a non-null
        // Throwable to report.
        return ex instanceof CompletionException && ex.getCause() != null ? ex.getCause() : ex;
    }

    public static CompletableFuture<Void> voidAsync(Runnable runnable,
                                                    ExecutorService indirectExecutor) {
        // Adapts the Runnable to a Supplier that returns null. The result is therefore a Void
        // future, and async logs any throw from the Runnable.
        return async(() -> {
            runnable.run();
            return null;
        }, indirectExecutor);
    }

    public static <A, B> void voidFold(CompletableFuture<Either<A, B>> source,
                                       Consumer<? super A> leftAction,
                                       Consumer<? super B> rightAction,
                                       ExecutorService indirectExecutor) {
        // Runs leftAction or rightAction depending on the settled side. A source failure or a
        // throw from an action is only logged, under "ifCompleted".
        ifCompleted(source, either -> either.voidFold(leftAction, rightAction), indirectExecutor);
    }

    /**
     * Runs {@code requests} with at most {@code limit} in flight and completes with every result
     * in {@code requests} order. A request is only created once an earlier one has completed.
     * The first failure completes the result exceptionally.
     * <p>
     * A {@code limit} of {@code 0} or less, or one not smaller than the number of requests, is
     * just {@link #all(List, ExecutorService)}.
     */
    public static <T> CompletableFuture<List<T>> windowed(List<Supplier<CompletableFuture<T>>> requests,
                                                          int limit,
                                                          ExecutorService indirectExecutor) {
        // An empty list makes limit >= total for any positive limit, so it also takes the all()
        // path below.
        int total = requests.size();
        if (limit <= 0 || limit >= total) {
            // Fast path: every supplier is called at once and the futures are joined in order.
            return all(requests.stream().map(Supplier::get).collect(Collectors.toList()), indirectExecutor);
        }

        // Pre-sized with nulls so that each completion can set its own index directly, whatever
        // order the completions arrive in.
        List<T> results = new ArrayList<>(Collections.nCopies(total, (T) null));
        // Next request index to start. getAndIncrement gives each runner a distinct index even
        // when completions race.
        AtomicInteger next = new AtomicInteger(0);
        // Counts successful completions. Only the one that brings the count to 0 completes done
        // with the results list.
        AtomicInteger remaining = new AtomicInteger(total);
        CompletableFuture<List<T>> done = new CompletableFuture<>();

        // Self-referential, so that each completion steps on to the next request; only `limit`
        // of these are ever running.
        Runnable[] start = new Runnable[1];
        // Example with total 5 and limit 2: the loop below starts indexes 0 and 1. Each success
        // starts the next index, so 2, 3 and 4 follow one by one as slots free up, and the fifth
        // success completes done.
        start[0] = () -> {
            int i = next.getAndIncrement();
            // Every request has already been started.
            if (i >= total) return;

            final CompletableFuture<T> item;
            try {
                // A request that throws has the same effect as one that failed.
                item = requests.get(i).get();
            } catch (Throwable error) {
                // Completing done here leaves no successor for this slot, but the other slots keep
                // starting requests.
                done.completeExceptionally(error);
                return;
            }

            // whenComplete runs on the thread that completes the item, or right here if the item
            // is already done, so start[0] may continue inline.
            item.whenComplete((value, error) -> {
                // The first error wins. completeExceptionally has no effect once done has already
                // been settled.
                if (error != null) done.completeExceptionally(error);
                else {
                    results.set(i, value);
                    if (remaining.decrementAndGet() == 0) done.complete(results);
                    else start[0].run();
                }
            });
        };

        // Fills the window: exactly limit runners start, and each one continues itself after every
        // success.
        for (int slot = 0; slot < limit; slot++) start[0].run();
        return done;
    }

    private static <T> void consumeCompleted(CompletableFuture<T> future,
                                             Consumer<? super T> value,
                                             Consumer<? super Throwable> failure,
                                             Consumer<? super Throwable> uncaught,
                                             ExecutorService indirectExecutor) {
        // Dispatch: a source failure goes to failure. A value goes to value, and a throw from
        // value goes to uncaught. Any throw that escapes failure or uncaught falls through to the
        // final log line, so no handler error is silently lost.
        ifCompleted(future, (result, error) -> {
            final Throwable uncaughtError;

            if (error != null) {
                // The failure handler receives the underlying error, unwrapped from
                // CompletionException.
                try { failure.accept(unwrapCompletion(error)); return; }
                catch (Throwable e) { uncaughtError = e; }
            } else {
                try { value.accept(result); return; }
                catch (Throwable e) {
                    // A throw from the value consumer goes to `uncaught`; if that throws too,
                    // it is logged below.
                    try { uncaught.accept(e); return; }
                    catch (Throwable e2) { uncaughtError = e2; }
                }
            }

            // Reached only when a handler threw. uncaughtError is then set on every path that gets
            // here.
            Logger.error(uncaughtError, "[FutureUtils] A settlement handler threw, nothing observed it");
        }, indirectExecutor);
    }

    /**
     * This and each following overload without an executor parameter passes null, so its stage
     * runs on CompletableFuture's default async pool.
     */
    public static <A, B, A1> CompletableFuture<Either<A1, B>> flatMapLeft(
            CompletableFuture<Either<A, B>> source,
            Function<A, CompletableFuture<Either<A1, B>>> leftTransformer) {
        return flatMapLeft(source, leftTransformer, null);
    }

    public static <A, B, B1> CompletableFuture<Either<A, B1>> flatMapRight(
            CompletableFuture<Either<A, B>> source,
            Function<B, CompletableFuture<Either<A, B1>>> rightTransformer) {
        return flatMapRight(source, rightTransformer, null);
    }

    public static <T, U> CompletableFuture<Optional<U>> flatMapT(CompletableFuture<Optional<T>> future,
                                                                 Function<T, CompletableFuture<Optional<U>>> transformer) {
        return flatMapT(future, transformer, null);
    }

    public static <A, B, U> CompletableFuture<U> fold(CompletableFuture<Either<A, B>> source,
                                                      Function<A, ? extends U> leftMapper,
                                                      Function<B, ? extends U> rightMapper) {
        return fold(source, leftMapper, rightMapper, null);
    }

    public static <T> void ifCompleted(CompletableFuture<T> future,
                                       Consumer<? super T> action) {
        ifCompleted(future, action, null);
    }

    public static <A, B> void ifLeft(CompletableFuture<Either<A, B>> source, Consumer<? super A> leftAction) {
        ifLeft(source, leftAction, null);
    }

    public static <A, B> void ifRight(CompletableFuture<Either<A, B>> source, Consumer<? super B> rightAction) {
        ifRight(source, rightAction, null);
    }

    public static <T, U> CompletableFuture<Optional<U>> mapT(CompletableFuture<Optional<T>> future,
                                                             Function<T, U> transformer) {
        return mapT(future, transformer, null);
    }

    public static <A, B, A1> CompletableFuture<Either<A1, B>> mapLeft(CompletableFuture<Either<A, B>> source,
                                                                      Function<A, A1> leftTransformer) {
        return mapLeft(source, leftTransformer, null);
    }

    public static <A, B, B1> CompletableFuture<Either<A, B1>> mapRight(CompletableFuture<Either<A, B>> source,
                                                                       Function<B, B1> rightTransformer) {
        return mapRight(source, rightTransformer, null);
    }

    public static <A, B> CompletableFuture<Either<A, B>> recoverAsLeft(
            CompletableFuture<Either<A, B>> source,
            Function<Throwable, A> transformer) {
        return recoverAsLeft(source, transformer, null);
    }

    public static <A, B> CompletableFuture<Either<A, B>> toLeft(CompletableFuture<A> source,
                                                                Function<? super A, Boolean> condition,
                                                                Supplier<? extends B> defaultRight) {
        return toLeft(source, condition, defaultRight, null);
    }

    public static <A, B> CompletableFuture<Either<A, B>> toRight(CompletableFuture<B> source,
                                                                 Function<? super B, Boolean> condition,
                                                                 Supplier<? extends A> defaultLeft) {
        return toRight(source, condition, defaultLeft, null);
    }

    public static <A, B> void voidFold(CompletableFuture<Either<A, B>> source,
                                       Consumer<? super A> leftAction,
                                       Consumer<? super B> rightAction) {
        voidFold(source, leftAction, rightAction, null);
    }

    public static <T, U> CompletableFuture<U> flatMap(CompletableFuture<T> source,
                                                      Function<T, CompletableFuture<U>> transformer) {
        return flatMap(source, transformer, null);
    }

    public static <T> void ifCompleted(CompletableFuture<T> future,
                                       Consumer<? super T> action,
                                       Consumer<? super Throwable> exceptionAction,
                                       ExecutorService indirectExecutor) {
        // exceptionAction serves both as the failure handler and as the handler for a throw from
        // action. If it throws itself, that error is only logged.
        consumeCompleted(future, action, exceptionAction, exceptionAction, indirectExecutor);
    }

    public static <T, U> CompletableFuture<U> map(CompletableFuture<T> source,
                                                  Function<T, U> transformer) {
        return map(source, transformer, null);
    }

    public static <A, B> CompletableFuture<Either<A, List<B>>> join(CompletableFuture<Either<A, B>> file1,
                                                                    CompletableFuture<Either<A, B>> file2,
                                                                    ExecutorService indirectExecutor) {
        // Two-item variant: it waits for file1, then file2. Either left short-circuits, with
        // file1's left taking priority. Two rights are combined by PairList.of into a list, item1
        // first.
        return flatMapRight(file1, item1 ->
                        mapRight(file2, item2 -> PairList.of(item1, item2), indirectExecutor),
                indirectExecutor);
    }
}
