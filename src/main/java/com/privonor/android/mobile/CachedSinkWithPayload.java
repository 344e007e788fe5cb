package com.privonor.android.mobile;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Queues submitted values until a callback is set, then delivers them in submission order.
 */
final class CachedSinkWithPayload<A> {

  @Nullable private List<A> values;
  @Nullable private volatile Consumer<A> callback;

  CachedSinkWithPayload() {
    values = null;
    callback = null;
  }

  // Hands the queued values to the callback while holding the lock.
  private synchronized void flush() {
    final Consumer<A> callback = this.callback;
    if (callback != null) {
      final List<A> values;
      final List<A> innerValues = this.values;
      if (innerValues != null) {
        // The list is copied and then cleared, so each queued value is delivered once.
        values = UnmodifiableListCopy.copyOf(innerValues);
        this.values.clear();
      } else {
        values = null;
      }
      if (values != null) {
        values.forEach(callback);
      }
    }
  }

  /**
   * Drops queued values that have not been delivered. The callback stays set.
   */
  public void reset() {
    synchronized (this) {
      if (values != null) {
        values.clear();
      }
    }
  }

  public void setCallback(final Consumer<A> callback) {
    this.callback = callback;
    this.flush();
  }

  public void submit(A value) {
    synchronized (this) {
      if (values == null) {
        values = new ArrayList<>();
      }
      values.add(value);
    }
    this.flush();
  }
}
