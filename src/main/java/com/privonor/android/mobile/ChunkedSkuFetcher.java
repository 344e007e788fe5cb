package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Chunking executor for backends with per-request batch limits.
 *
 * <p>Splits the input set into chunks of at most {@code maxItemsPerChunk} SKUs and fires them
 * through {@link FutureUtils#windowed} with at most {@code maxParallelChunks} in flight. Each
 * {@code perChunkFetch} is wrapped in {@link FutureUtils#runWithRetry}.
 *
 * <p>A chunk is drained page by page while the backend signals {@code hasMore}, unresolved SKUs
 * remain, the previous page resolved at least one SKU, and the pass count stays below the chunk
 * size. SKUs that are still unresolved when the drain stops are reported as absent.
 */
final class ChunkedSkuFetcher<V> implements SkuFetcher<V> {

  private final PerChunkFetch<V> perChunkFetch;
  private final Function<V, String> skuOf;
  private final int maxItemsPerChunk;
  private final int maxParallelChunks;
  private final AsyncRetryScheduler.RetryPolicy retryPolicy;
  private final ExecutorService executorService;

  /**
   * A maxParallelChunks of zero or less is logged as unbounded and passed unchanged to windowed.
   */
  ChunkedSkuFetcher(
    PerChunkFetch<V> perChunkFetch,
    Function<V, String> skuOfFn,
    int maxItemsPerChunk,
    int maxParallelChunks,
    AsyncRetryScheduler.RetryPolicy retryPolicy,
    ExecutorService executorService
  ) {
    this.perChunkFetch = perChunkFetch;
    this.skuOf = skuOfFn;
    this.maxItemsPerChunk = maxItemsPerChunk;
    this.maxParallelChunks = maxParallelChunks;
    this.retryPolicy = retryPolicy;
    this.executorService = executorService;
  }

  /**
   * Drains a single chunk: fetches the SKUs in {@code queue} and keeps paging with the still
   * unresolved ones until every SKU resolves, {@code hasMore} is false, a page makes no progress,
   * or the pass budget (the chunk size) is exhausted. Returns the rows collected per SKU.
   */
  private CompletableFuture<Either<Error, Map<String, V>>> drainChunk(
    Set<String> targetSkus,
    List<String> queue,
    Map<String, V> collected,
    int attempt
  ) {
    // Recoverable errors are retried under retryPolicy. A final failure fails the whole drain, so
    // every SKU in the chunk gets that error, including SKUs resolved on earlier pages.
    final CompletableFuture<Either<Error, Page<V>>> pageFuture =
      FutureUtils.runWithRetry(
        () -> perChunkFetch.fetch(queue),
        Error::isRecoverable,
        AsyncRetryScheduler.Failure::toError,
        retryPolicy,
        null,
        executorService);

    return FutureUtils.flatMapRight(
      pageFuture,
      page -> {
        // Merge matched rows into `collected` (never overwrite an already-resolved SKU), then
        // rebuild the queue from the still-unresolved SKUs so the next page can pick them up.
        final Map<String, V> nextCollected = new HashMap<>(collected);
        for (final V row : page.getRows()) {
          final String sku = skuOf.apply(row);
          // Rows for SKUs outside this chunk are ignored. With putIfAbsent, the first row seen for
          // a SKU wins across pages.
          if (targetSkus.contains(sku)) {
            nextCollected.putIfAbsent(sku, row);
          }
        }
        final List<String> nextQueue = new ArrayList<>(queue.size());
        for (final String sku : queue) {
          if (!nextCollected.containsKey(sku)) {
            nextQueue.add(sku);
          }
        }

        // Stop once the queue is empty (every SKU resolved) or `hasMore` is false.
        if (!page.hasMore() || nextQueue.isEmpty()) {
          return FutureUtils.completedAsRight(nextCollected);
        }
        // No forward progress or an exhausted pass budget ends the drain best-effort.
        final boolean madeProgress = nextQueue.size() != queue.size();
        // attempt starts at 1, so a chunk of 3 SKUs fetches at most 3 pages. Passes 1 and 2 may
        // continue, and pass 3 stops because 3 < 3 is false.
        final boolean withinBudget = attempt < targetSkus.size();
        if (!(madeProgress && withinBudget)) {
          // madeProgress is true here only when the budget is what stopped the drain.
          final String reason =
            madeProgress ? "pass_budget_exhausted" : "no_progress";
          Logger.warn(
            "[SkuFetch] backend kept signalling has_more without resolving every SKU; stopping drain, the unresolved SKUs will be reported unavailable (reason=%s pass=%d collected=%d unresolved=%d)",
            reason,
            attempt,
            nextCollected.size(),
            nextQueue.size());
          return FutureUtils.completedAsRight(nextCollected);
        }
        // The first extra pass of a chunk is logged at WARN, later passes at DEBUG.
        if (attempt == 1) {
          Logger.warn(
            "[SkuFetch] backend returned has_more for a chunk within the page cap; draining the remaining SKUs (chunk=%d remaining=%d)",
            targetSkus.size(),
            nextQueue.size());
        } else if (Logger.isAllowed(LogLevel.DEBUG)) {
          Logger.debug(
            "[SkuFetch] chunk draining (pass=%d collected=%d remaining=%d has_more=true)",
            attempt,
            nextCollected.size(),
            nextQueue.size());
        }
        // Each further pass asks only for the SKUs still unresolved. Depth is bounded by the chunk
        // size.
        return drainChunk(targetSkus, nextQueue, nextCollected, attempt + 1);
      },
      executorService);
  }

  private CompletableFuture<Map<String, Either<Error, Maybe<V>>>> fetchChunk(
    List<String> skus
  ) {
    final Set<String> targetMatched = new HashSet<>(skus);
    final CompletableFuture<Either<Error, Map<String, V>>> drained =
      drainChunk(targetMatched, skus, new HashMap<>(), 1);
    // On error, every SKU in the chunk maps to the same Left. On success, a SKU without a row maps
    // to an empty Maybe, meaning absent. The keys come from a partitioned Set, so toMap never sees
    // a duplicate.
    return FutureUtils.fold(
      drained,
      error ->
        skus
          .stream()
          .collect(Collectors.toMap(Function.identity(), k -> Either.left(error))),
      collected ->
        skus
          .stream()
          .collect(
            Collectors.toMap(
              Function.identity(), sku -> Either.right(Maybe.ofNullable(collected.get(sku))))),
      executorService);
  }

  /**
   * Per-chunk {@link #fetchChunk} wrapper that logs the chunk's start and elapsed time at
   * {@code [DEBUG]} when DEBUG is allowed.
   */
  private CompletableFuture<Map<String, Either<Error, Maybe<V>>>> fetchChunkLogged(
    int chunkIndex,
    int totalChunks,
    List<String> chunk
  ) {
    // The stopwatch exists only if DEBUG was allowed when the chunk started. Otherwise it is null
    // and the timing log is skipped.
    final StartStopWatch stopWatch =
      Logger.isAllowed(LogLevel.DEBUG) ? new StartStopWatch() : null;
    if (Logger.isAllowed(LogLevel.DEBUG)) {
      Logger.debug(
        "[SkuFetch] chunk start (index=%d/%d size=%d)",
        chunkIndex,
        totalChunks,
        chunk.size());
    }
    return FutureUtils.map(
      fetchChunk(chunk),
      result -> {
        if (stopWatch != null) {
          stopWatch.stop(
            "[SkuFetch] chunk done (index=" + chunkIndex + "/" + totalChunks + ")",
            Logger::debug);
        }
        return result;
      },
      executorService);
  }

  @Override
  public CompletableFuture<Map<String, Either<Error, Maybe<V>>>> fetch(
    Set<String> matched
  ) {
    // Which SKUs share a chunk follows the Set's iteration order.
    final List<String> matchedList = new ArrayList<>(matched);
    final List<List<String>> chunks = ListUtils.partition(matchedList, maxItemsPerChunk);
    final StartStopWatch stopWatch =
      Logger.isAllowed(LogLevel.DEBUG) ? new StartStopWatch() : null;
    if (Logger.isAllowed(LogLevel.DEBUG)) {
      Logger.debug(
        "[SkuFetch] dispatching (skus=%d chunks=%d max_items=%d max_parallel=%s)",
        matched.size(),
        chunks.size(),
        maxItemsPerChunk,
        (maxParallelChunks <= 0) ? "unbounded" : String.valueOf(maxParallelChunks));
    }
    final List<Supplier<CompletableFuture<Map<String, Either<Error, Maybe<V>>>>>> suppliers =
      new ArrayList<>(chunks.size());
    for (int i = 0; i < chunks.size(); i++) {
      // The chunk index is 1-based, for the logs only.
      final int chunkIdx = i + 1;
      final List<String> chunk = chunks.get(i);
      // Suppliers defer each chunk's fetch, so windowed can start it only when a slot is free.
      suppliers.add(() -> fetchChunkLogged(chunkIdx, chunks.size(), chunk));
    }
    return FutureUtils.map(
      FutureUtils.windowed(suppliers, maxParallelChunks, executorService),
      chunkResults -> {
        final Map<String, Either<Error, Maybe<V>>> result =
          new HashMap<>((int) (matched.size() / 0.75f) + 1);
        for (final Map<String, Either<Error, Maybe<V>>> chunk : chunkResults) {
          // Chunks are disjoint, so putAll never overwrites an entry from another chunk.
          result.putAll(chunk);
        }
        if (stopWatch != null) {
          stopWatch.stop(
            "[SkuFetch] all chunks done (chunks=" + chunks.size() + ")",
            Logger::debug);
        }
        return result;
      },
      executorService);
  }

  /** Strategy for fetching one chunk of SKUs. */
  @FunctionalInterface
  interface PerChunkFetch<V> {
    CompletableFuture<Either<Error, Page<V>>> fetch(List<String> skus);
  }

  /** Page result: a list of parsed items and a {@code hasMore} flag. */
  static final class Page<V> {
    private final List<V> rows;
    private final boolean hasMore;

    Page(List<V> rows, boolean hasMore) {
      this.rows = rows;
      this.hasMore = hasMore;
    }

    List<V> getRows() {
      return rows;
    }

    boolean hasMore() {
      return hasMore;
    }
  }
}
