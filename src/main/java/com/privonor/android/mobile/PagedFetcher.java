/*
 * Fetches items page by page through a caller callback and gathers them into one list. The public
 * fetch starts at offset 0. The private overload awaits each page, appends it to the items so far,
 * and recurses at the next offset until a page comes back short or without items. Continuations
 * run on the given executor.
 */
package com.privonor.android.mobile;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

final class PagedFetcher {
  public static final int MAX_ITEM_COUNT_PER_PAGE = 50;

  public static <T> CompletableFuture<Optional<List<T>>> fetch(final int maxCount,
      final ExecutorService executor,
      final ICallback<T> callback) {
    // maxCount only caps the page size at 50; paging goes on until a short page, so the total can
    // exceed maxCount.
    return FutureUtils
        .map(fetch(0, Math.min(maxCount, MAX_ITEM_COUNT_PER_PAGE), executor, callback, null),
            FetchResult::getItems,
            executor
        );
  }

  private static <T> CompletableFuture<FetchResult<T>> fetch(final int offset,
      final int itemCount,
      final ExecutorService executor,
      final ICallback<T> callback,
      final List<T> prevItems) {
    final CompletableFuture<FetchResult<T>> future = callback.onFetch(offset, itemCount);
    final Optional<List<T>> prevItemsOptional = Optional.ofNullable(prevItems);
    // A result with no items ends paging with the items gathered so far, or none if nothing was
    // gathered.
    return FutureUtils
        .flatMap(future,
            (final FetchResult<T> result) -> OptionalUtils
                .fold(result.getItems(),
                    (final List<T> items) -> {
                      final Optional<List<T>> newItems = Optional.of(
                          OptionalUtils.fold(prevItemsOptional,
                              (final List<T> value) -> {
                                // The first page's list becomes the accumulator, so when a second
                                // page arrives, the callback's first list must accept addAll.
                                value.addAll(items);
                                return value;
                              },
                              () -> items
                          )
                      );
                      // With itemCount 50 and pages of 50, 50 and 20 items, offsets 0, 50 and 100
                      // are requested and 120 items return; a full last page costs one more
                      // request that comes back empty.
                      return (items.size() < itemCount)
                          ? CompletableFuture.completedFuture(
                          FetchResult.forFinished(newItems.orElse(null))
                      )
                          : fetch(offset + itemCount,
                          itemCount,
                          executor,
                          callback,
                          newItems.orElse(null)
                      );
                    },
                    () -> CompletableFuture.completedFuture(
                        FetchResult.forFinished(prevItemsOptional.orElse(null))
                    )
                ),
            executor
        );
  }

  public interface ICallback<U> {
    CompletableFuture<FetchResult<U>> onFetch(int offset, int limit);
  }

  /**
   * The fetcher reads only the items, not whether a result is Continue or Finished.
   */
  public static abstract class FetchResult<T> {
    private final List<T> items;

    protected FetchResult(final List<T> items) {
      this.items = items;
    }

    public static <U> FetchResult<U> forContinue(final List<U> items) {
      return new Continue<>(items);
    }

    public static <U> FetchResult<U> forFinished(final List<U> items) {
      return new Finished<>(items);
    }

    public static <U> FetchResult<U> forFinished() {
      return new Finished<>(null);
    }

    public Optional<List<T>> getItems() {
      return Optional.ofNullable(items);
    }

    public static final class Continue<U> extends FetchResult<U> {
      Continue(final List<U> items) {
        super(items);
      }
    }

    public static final class Finished<U> extends FetchResult<U> {
      Finished(final List<U> items) {
        super(items);
      }
    }
  }
}
