/*
 * Holds an immutable response code and debug message plus a recoverability flag, and classifies
 * the result by matching the code against fixed lists. The Builder and each create overload all
 * end in the private constructor. Only the package-private overload taking a Recoverability can
 * mark a result RECOVERABLE; Builder.build always uses ABSOLUTE.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * BillingResult contains information about the status of a billing process.
 */
public final class BillingResult {
  @Nullable
  public String getDebugMessage() { return debugMessage; }
  @BillingClient.BillingResponseCode
  public int getResponseCode() { return responseCode; }
  /**
   * isRecoverable checks membership here, so codes -1 and 12 count as retryable even for ABSOLUTE
   * results, while only code 0 counts as success.
   */
  private static final List<Integer> RECOVERABLE_RESPONSE_CODES = TwoItemList.of(-1, 12);
  private static final List<Integer> SUCCESSFUL_RESPONSE_CODES = SingletonList.of(0);

  private final @Nullable String debugMessage;
  private final @BillingClient.BillingResponseCode int responseCode;

  // RECOVERABLE marks a result as retryable regardless of its response code
  private final Recoverability recoverability;

  /**
   * Compares each list entry with the boxed response code using equals, so an empty list gives
   * false.
   */
  public @NonNull boolean isAnyOf(List<Integer> list) {
    return list.stream().anyMatch(
            responseCode -> responseCode.equals(getResponseCode())
    );
  }

  public @NonNull boolean isRecoverable() {
    // A -1 result built through the Builder is still recoverable, because the code check applies
    // whatever the flag is.
    return recoverability == Recoverability.RECOVERABLE || this.isAnyOf(RECOVERABLE_RESPONSE_CODES);
  }

  public @NonNull boolean isSuccessful() {
    return this.isAnyOf(SUCCESSFUL_RESPONSE_CODES);
  }

  @NonNull
  public static BillingResult create(@BillingClient.BillingResponseCode int responseCode, String debugMessage) {
    return newBuilder()
            .setResponseCode(responseCode)
            .setDebugMessage(debugMessage)
            .build();
  }

  @NonNull
  static BillingResult forWrongState(String func, String caller, IBillingConnectionState state) {
    // Always uses code 6; the message starts with func followed by ": Failed due to the", and
    // MiscUtils finishes the text from caller and state.
    return BillingResult.create(
            6,
            MiscUtils.buildWrongConnectionStateErrorMessage(func
                            + ": Failed due to the",
                    caller,
                    state)
    );
  }

  /**
   * Returns a new Builder to construct a BillingResult.
   */
  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Helper class to construct BillingResult instances.
   */
  public static final class Builder {

    /**
     * An unset response code keeps the int default 0, so a builder given only a message builds a
     * result that isSuccessful accepts.
     */
    private String debugMessage = "";
    private @BillingClient.BillingResponseCode int responseCode;

    /**
     * Returns a BillingResult instance with given parameters.
     */
    public BillingResult build() {
      return new BillingResult(responseCode, debugMessage, Recoverability.ABSOLUTE);
    }

    /**
     * Sets the debug message.
     */
    public Builder setDebugMessage(String debugMessage) {
      this.debugMessage = debugMessage;
      return this;
    }

    /**
     * Sets the response code.
     */
    public Builder setResponseCode(@BillingClient.BillingResponseCode int responseCode) {
      this.responseCode = responseCode;
      return this;
    }

    private Builder() {}
  }

  private BillingResult(@BillingClient.BillingResponseCode int responseCode, String debugMessage, Recoverability recoverability) {
    this.responseCode = responseCode;
    this.debugMessage = debugMessage;
    this.recoverability = recoverability;
  }

  @NonNull
  static BillingResult create(@BillingClient.BillingResponseCode int responseCode, String debugMessage, Recoverability recoverability) {
    return new BillingResult(responseCode, debugMessage, recoverability);
  }

  /**
   * A call with exactly two arguments binds to the non-varargs create(int, String). A
   * Recoverability or Throwable third argument selects those more specific overloads instead of
   * this formatting one.
   */
  @NonNull
  public static BillingResult create(@BillingClient.BillingResponseCode int responseCode, String debugMessage, Object... debugMessageArgs) {
    return create(responseCode, StringUtils.format(debugMessage, debugMessageArgs));
  }

  @NonNull
  public static BillingResult create(@BillingClient.BillingResponseCode int responseCode, String message, Throwable cause) {
    // A null cause leaves the message unchanged; otherwise a colon, a newline and the cause's
    // string follow it.
    return create(responseCode, StringUtils.format("%s%s", message, cause != null ? ":\n" + cause : ""));
  }

  @Override
  @NonNull
  public String toString() {
    return "Response Code: " + ResponseCode.fromResponseCode(responseCode).toString() +
      ", Debug Message: " + debugMessage;
  }
}
