/*
 * Bundles the NavController that fullscreen navigators drive with a function that supplies the
 * Activity on demand.
 */
package payment.navigation.fullscreen

import android.app.Activity
import androidx.navigation.NavController

internal data class FullscreenNavigatorSettings(
    val activityResolver: () -> Activity,
    val navController: NavController
)
