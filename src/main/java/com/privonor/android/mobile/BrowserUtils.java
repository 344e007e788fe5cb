/*
 * Finds the installed apps that can open web content by querying the PackageManager, and caches
 * each result as a shared future. The Custom Tabs query resolves services for the Custom Tabs
 * service action and drops blacklisted, non-exported and permission-guarded ones the app lacks.
 * The plain query resolves activities for a browsable https view intent. Each public getter starts
 * its query once on the given executor under its own lock, and drops the cached future when the
 * list comes back empty so a later call queries again.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

final class BrowserUtils {
  private BrowserUtils() {}

  // Packages that are never picked as a Custom Tabs browser
  private static final Set<String> CUSTOM_TABS_BLACKLIST =
    EightItemSet.of(
      "org.mozilla.firefox",
      "org.mozilla.klar",
      "org.mozilla.firefox_beta",
      "org.mozilla.fenix",
      "com.yandex.browser",

      "com.localiza.mobile",

      "com.yandex.searchapp",
      "com.microsoft.emmx");

  // Each lazily created cache is guarded by its own lock object.
  private static CompletableFuture<List<String>> cachedCompatibleBrowsersFuture = null;
  private static final Object cachedCompatibleBrowsersFutureLock = new Object();

  static CompletableFuture<List<String>> getCustomTabsCapableBrowsersAsync(
    Context context,
    ExecutorService executorService
  ) {
    // Callers arriving while the query is still running get the same future, so the PackageManager
    // is queried once per cache fill.
    synchronized (cachedCompatibleBrowsersFutureLock) {
      if (cachedCompatibleBrowsersFuture == null) {
        cachedCompatibleBrowsersFuture =
          FutureUtils.async(
            () ->
              queryCustomTabsCapableBrowsers(AppContext.of(context))
                .fold(
                  error -> {
                    // A failed query becomes an empty list, which the completion hook below then
                    // evicts, so failures are retried on the next call rather than cached.
                    Logger.warnD(error.withTag("BrowserUtils"));
                    return Collections.emptyList();
                  },
                  UnmodifiableListCopy::copyOf
                ),
            executorService
          );
        // Only the stored reference is cleared; callers already holding this future still receive
        // the empty list. Java monitors are reentrant, so the nested lock is fine even if the hook
        // runs on the thread that holds it.
        FutureUtils.ifCompleted(
          cachedCompatibleBrowsersFuture,
          packages -> {
            // don't cache an empty list
            if (packages.isEmpty()) {
              synchronized (cachedCompatibleBrowsersFutureLock) {
                cachedCompatibleBrowsersFuture = null;
              }
            }
          },
          executorService);
      }
      return cachedCompatibleBrowsersFuture;
    }
  }

  /**
   * Separate cache and lock from the Custom Tabs list, so the two queries never block each other.
   */
  private static CompletableFuture<List<String>> cachedPlainBrowsersFuture = null;
  private static final Object cachedPlainBrowsersFutureLock = new Object();

  public static CompletableFuture<List<String>> getPlainBrowsers(
    Context context,
    ExecutorService executorService
  ) {
    synchronized (cachedPlainBrowsersFutureLock) {
      if (cachedPlainBrowsersFuture == null) {
        cachedPlainBrowsersFuture =
          FutureUtils.async(
            () ->
              queryPlainBrowsers(AppContext.of(context))
                .fold(
                  error -> {
                    // Same flow as the Custom Tabs getter, except a failed query is logged as an
                    // error.
                    Logger.error(error.withTag("BrowserUtils"));
                    return Collections.emptyList();
                  },
                  UnmodifiableListCopy::copyOf
                ),
            executorService
          );
        FutureUtils.ifCompleted(
          cachedPlainBrowsersFuture,
          packages -> {
            // don't cache an empty list
            if (packages.isEmpty()) {
              synchronized (cachedPlainBrowsersFutureLock) {
                cachedPlainBrowsersFuture = null;
              }
            }
          },
          executorService);
      }
      return cachedPlainBrowsersFuture;
    }
  }

  public static CompletableFuture<Maybe<String>> pickCustomTabsBrowserPackageNameAsync(
    Context context,
    ExecutorService executorService
  ) {
    // Yields an empty Maybe when no usable browser is found; otherwise the first package left
    // after filtering, in the order the query returned them.
    return FutureUtils.map(
      getCustomTabsCapableBrowsersAsync(context, executorService),
      packages -> Maybe.when(!packages.isEmpty(), () -> packages.get(0)),
      executorService
    );
  }

  private static Either<Error, List<String>> queryCustomTabsCapableBrowsers(AppContext appContext) {
    try {
      // Browsers that support Custom Tabs export a service with this action, so resolving services
      // rather than activities finds them.
      final Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
      final List<ResolveInfo> resolvedServices =
        appContext.get().getPackageManager().queryIntentServices(serviceIntent, PackageManager.GET_RESOLVED_FILTER);
      final ArrayList<String> result = new ArrayList<>(resolvedServices.size());
      for (final ResolveInfo resolvedService : resolvedServices) {
        if (resolvedService.serviceInfo == null) {
          continue;
        }
        final String packageName = resolvedService.serviceInfo.packageName;
        if (packageName == null || packageName.isEmpty()) {
          continue;
        }
        // Blacklisted packages are skipped even when they advertise the service.
        if (CUSTOM_TABS_BLACKLIST.contains(packageName)) {
          continue;
        }
        // A service that is not exported cannot be bound from this app, so listing it would only
        // fail later.
        if (!resolvedService.serviceInfo.exported) {
          continue;
        }
        final String permission = resolvedService.serviceInfo.permission;
        // A service without a permission is kept as is; one with a permission is kept only if this
        // app has been granted it.
        if (permission != null) {
          if (ContextCompat.checkSelfPermission(
              appContext.get(),
              permission) != PackageManager.PERMISSION_GRANTED) {
            continue;
          }
        }

        result.add(packageName);
      }
      result.trimToSize();
      return Either.right(Collections.unmodifiableList(result));
    } catch (Exception e) {
      // Any exception from the lookup is returned as a Left, and the caller turns it into an empty
      // list.
      return Either.left(Error.of(e, "Failed to query custom tabs capable browsers"));
    }
  }

  private static Either<Error, List<String>> queryPlainBrowsers(AppContext appContext) {
    try {
      // An https view intent in the browsable category matches apps that open web links, whether
      // or not they support Custom Tabs.
      final Intent serviceIntent =
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://")).addCategory(
          Intent.CATEGORY_BROWSABLE);
      final List<ResolveInfo> resolvedActivities;
      resolvedActivities =
        appContext.get().getPackageManager().queryIntentActivities(serviceIntent, 0);
      final ArrayList<String> result = new ArrayList<>(resolvedActivities.size());
      for (final ResolveInfo resolvedActivity : resolvedActivities) {
        if (resolvedActivity.activityInfo == null) {
          continue;
        }
        final String packageName = resolvedActivity.activityInfo.packageName;
        if (packageName == null || packageName.isEmpty()) {
          continue;
        }
        result.add(packageName);
      }
      result.trimToSize();
      // The list is returned without an unmodifiable wrapper; the getter copies it with
      // UnmodifiableListCopy before caching.
      return Either.right(result);
    } catch (Exception e) {
      return Either.left(Error.of(e, "Failed to query plain browsers"));
    }
  }
}
