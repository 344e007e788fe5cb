/*
 * Feature graph contract giving a ScreenRoute, with no arguments, to the user settings screen.
 */
package com.yandex.pay.inapps.base.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph
import navigation.route.ScreenRoute

public interface UserSettingsFeature : FeaturesGraph {
    public fun userSettingsRoute(): ScreenRoute
}
