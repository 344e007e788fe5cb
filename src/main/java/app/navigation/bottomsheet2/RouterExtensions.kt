/*
 * Replaces the router's chain with a bottom sheet route for the given screen, using the bottom
 * sheet feature found in the destination map.
 */
package app.navigation.bottomsheet2

import com.yandex.pay.inapps.base.presentation.navigation.api.BottomSheetNavFeature
import com.yandex.pay.inapps.core.navigation.Router
import navigation.route.ScreenRoute

fun Router.navigateToBottomSheet(
    destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
    screenRoute: ScreenRoute
) {
    // This cast throws if the map has no entry for that class.
    val bottomSheetFactory = destinations[BottomSheetNavFeature::class.java] as BottomSheetNavFeature
    newRootChain(bottomSheetFactory.bottomSheetRoute(screenRoute))
}
