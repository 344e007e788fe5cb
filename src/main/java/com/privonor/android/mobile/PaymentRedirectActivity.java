/*
 * Receives payment redirect URIs, forwards accepted ones to ActivityPayStation and finishes at
 * once. With relaunch enabled and no flow registered, it instead launches the app at most once per
 * process. Otherwise the URI must match the oldest flow and must not repeat an earlier redirect or
 * invoice ID.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.privonor.android.payments.ui.ActivityPayStation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PaymentRedirectActivity extends Activity {
  private static final String INVOICE_ID_KEY_PREFIX = "invoice_id=";
  private static final int MAX_FORWARDED_REDIRECTS = 512;
  /**
   * Remembers hashes of forwarded URIs and invoice IDs; in insertion order, the oldest entry is
   * dropped once more than 512 are held.
   */
  private static final Set<Long> forwardedRedirects =
      Collections.newSetFromMap(Collections.synchronizedMap(new LinkedHashMap<Long, Boolean>() {
        @Override
        protected boolean removeEldestEntry(final Map.Entry<Long, Boolean> eldest) {
          return size() > MAX_FORWARDED_REDIRECTS;
        }
      }));
  private static volatile boolean relaunchAlreadyHandled = false;

  public static void startActivitySafely(Context context, Intent intent){
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleRedirect(getIntent());
    finish();
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    handleRedirect(intent);
    finish();
  }

  private void handleRedirect(final Intent intent) {
    final Uri data = Maybe.ofNullable(intent).map(Intent::getData).orElse(null);
    if (data == null) {
      return;
    }
    // Uri.getQueryParameter throws on opaque URIs such as mailto:x, so these are dropped before
    // any lookup.
    if (data.isOpaque()) {
      Logger.warnD("Received a non-hierarchical payment flow redirect, ignoring (url=%s)",
          data.toString()
      );
      return;
    }
    if (PaymentRedirectPreferences.isRedirectAppRelaunchEnabled(this)
        && !PaymentFlowRegistry.isPaymentFlowActive()) {
      // Relaunch happens only if markProcessAlive was never called and no earlier redirect
      // relaunched.
      if (!PaymentFlowRegistry.isProcessAlive() && !relaunchAlreadyHandled) {
        relaunchAlreadyHandled = true;
        final PackageManager packageManager = getPackageManager();
        final Intent newIntent = packageManager.getLaunchIntentForPackage(getPackageName());
        if (newIntent != null) {
          startActivitySafely(this, newIntent);
        }
      }
      return;
    }
    // With the nonce parameter, the oldest flow must be tagged with that nonce; without it, that
    // flow must be non-tagged.
    final boolean isTagged = Maybe
        .ofNullable(data.getQueryParameter(PaymentFlowRegistry.REDIRECT_NONCE_PARAM))
        .fold(PaymentFlowRegistry::hasTaggedActivePayment,
            PaymentFlowRegistry::hasNonTaggedActivePayment
        );
    if (!isTagged) {
      Logger.warnD("Received an unexpected payment flow redirect, ignoring (url=%s)",
          data.toString()
      );
      if (PaymentFlowRegistry.isPaymentFlowActive()) {
        moveTaskToBack(true);
      }
      return;
    }
    final String rawData = data.toString();
    final Maybe<String> invoiceIdMaybe = Maybe.ofNullable(data.getQueryParameter("invoice_id"));
    if (invoiceIdMaybe.isNone()) {
      Logger.warnD("Payment flow redirect carried no invoice ID (url=%s)", rawData);
    }
    // Both adds run before the test, so both keys are recorded even when one is a repeat. A new
    // URL for an invoice already seen gives isNew1 true and isNew2 false, and nothing is
    // forwarded.
    final boolean isNew1 = PaymentRedirectActivity.forwardedRedirects.add(
        HashUtils.computeStableHash64(rawData));
    final boolean isNew2 = invoiceIdMaybe.fold(
        (final String invoiceId) -> PaymentRedirectActivity.forwardedRedirects.add(
            HashUtils.computeStableHash64(INVOICE_ID_KEY_PREFIX + invoiceId)),
        () -> true);
    if (isNew1 && isNew2) {
      // CLEAR_TOP with SINGLE_TOP hands the URI to an existing ActivityPayStation in the task
      // through onNewIntent instead of stacking a new one.
      startActivitySafely(this, new Intent(Intent.ACTION_VIEW)
          .setClassName(this, ActivityPayStation.class.getName())
          .setData(data)
          .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_SINGLE_TOP
          )
      );
    }
  }
}
