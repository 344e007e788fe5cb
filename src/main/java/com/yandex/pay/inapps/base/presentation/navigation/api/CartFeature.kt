/*
 * Feature graph contract that turns CartArgs into the ScreenRoute that opens the cart screen.
 */
package com.yandex.pay.inapps.base.presentation.navigation.api

import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartArgs
import com.yandex.pay.inapps.core.navigation.FeaturesGraph
import navigation.route.ScreenRoute

public interface CartFeature : FeaturesGraph {
    /** Provides cart screen navigation */
    public fun cartRoute(args: CartArgs): ScreenRoute
}
