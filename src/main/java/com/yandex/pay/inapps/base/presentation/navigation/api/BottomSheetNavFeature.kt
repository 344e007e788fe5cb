/*
 * Feature graph contract that maps a given screen route to a route used for bottom-sheet
 * navigation.
 */
package com.yandex.pay.inapps.base.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph
import navigation.route.ScreenRoute

public interface BottomSheetNavFeature : FeaturesGraph {
    /** Provides bottom sheets screen navigation */
    public fun bottomSheetRoute(screenRoute: ScreenRoute): ScreenRoute
}
