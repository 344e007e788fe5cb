/*
 * Feature graph contract that builds a ScreenRoute from a URL string for external links.
 */
package com.yandex.pay.inapps.base.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph
import navigation.route.ScreenRoute

public interface ExternalLinkFeature : FeaturesGraph {
    public fun externalLinkRoute(url: String): ScreenRoute
}
