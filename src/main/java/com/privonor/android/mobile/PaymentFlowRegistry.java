/*
 * Tracks in-progress payment flows process-wide as a queue of nonce and type entries, plus a flag
 * that the process has started. Registrations append, unregistering removes by nonce, and the has*
 * checks look only at the oldest entry. All queue access holds activeFlowsLock.
 */
package com.privonor.android.mobile;

import java.util.ArrayDeque;
import java.util.Deque;

final class PaymentFlowRegistry {
  static final String REDIRECT_HOST_PREFIX = "xpayment.";
  static final String REDIRECT_NONCE_PARAM = "__xrn";
  static final String REDIRECT_SCHEME = "app";
  private static final Object activeFlowsLock = new Object();
  private static final Deque<ActiveFlow> activeFlows = new ArrayDeque<>();
  /**
   * Volatile so a flag set on one thread is seen by redirect handling on another; nothing here
   * clears it.
   */
  private static volatile boolean processAlive = false;

  private PaymentFlowRegistry() {
  }

  public static boolean hasNonTaggedActivePayment() {
    synchronized (activeFlowsLock) {
      return Maybe
          .ofNullable(activeFlows.peekFirst())
          .map((final ActiveFlow value) -> value.type == NonceType.NON_TAGGED)
          .orElse(false);
    }
  }

  /**
   * A null nonce gives false, since equals on the stored nonce then fails.
   */
  public static boolean hasTaggedActivePayment(final String nonce) {
    synchronized (activeFlowsLock) {
      return Maybe
          .ofNullable(activeFlows.peekFirst())
          .map((final ActiveFlow value) -> (value.type == NonceType.TAGGED)
              && value.nonce.equals(nonce)
          )
          .orElse(false);
    }
  }

  public static boolean isPaymentFlowActive() {
    synchronized (activeFlowsLock) {
      return !activeFlows.isEmpty();
    }
  }

  public static boolean isProcessAlive() {
    return processAlive;
  }

  public static void markProcessAlive() {
    processAlive = true;
  }

  public static void registerPayment(final String nonce, final NonceType type) {
    synchronized (activeFlowsLock) {
      activeFlows.addLast(new ActiveFlow(nonce, type));
    }
  }

  public static void unregisterPayment(final String nonce) {
    synchronized (activeFlowsLock) {
      // Removes every entry with that nonce; registered nonces must be non-null, since equals is
      // called on them.
      activeFlows.removeIf((final ActiveFlow flow) -> flow.nonce.equals(nonce));
    }
  }

  static enum NonceType {
    TAGGED, NON_TAGGED,
  }

  private static final class ActiveFlow {
    public final String nonce;
    public final NonceType type;

    ActiveFlow(final String nonce, final NonceType type) {
      this.nonce = nonce;
      this.type = type;
    }
  }
}
