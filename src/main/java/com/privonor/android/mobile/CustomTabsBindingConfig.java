/*
 * Immutable settings for CustomTabsBinding, holding the URLs to warm up once a session exists; the
 * default has none, and withWarmupUrls returns a new config holding a copied list.
 */
package com.privonor.android.mobile;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

final class CustomTabsBindingConfig {
  private static final CustomTabsBindingConfig DEFAULT = new CustomTabsBindingConfig(Collections.emptyList());

  private final List<Uri> warmupUrls;

  private CustomTabsBindingConfig(final List<Uri> warmupUrls) {
    this.warmupUrls = warmupUrls;
  }

  public static CustomTabsBindingConfig getDefault() {
    return DEFAULT;
  }

  public List<Uri> getWarmupUrls() {
    return warmupUrls;
  }

  public CustomTabsBindingConfig withWarmupUrls(final List<Uri> warmupUrls) {
    return new CustomTabsBindingConfig(UnmodifiableListCopy.copyOf(warmupUrls));
  }
}
