/*
 * Supplies a retry policy through a single read-only property.
 */
package com.yandex.pay.inapps.data.remoteconfig

import app.webview2.RetryPolicy

internal interface RetriesPolicyProvider {

    val retriesPolicy: RetryPolicy
}
