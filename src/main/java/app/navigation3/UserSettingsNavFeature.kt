/*
 * Builds one navigation graph holding two fragment destinations, the settings screen and its
 * wizard. Each destination's route doubles as its deep-link pattern. userSettingsRoute builds a
 * route with no arguments.
 */
package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.createGraph
import androidx.navigation.fragment.fragment
import com.yandex.pay.inapps.base.presentation.features.usersettings.UserSettingsFragment
import com.yandex.pay.inapps.base.presentation.features.usersettings.WizardSettingsFragment
import com.yandex.pay.inapps.base.presentation.navigation.api.UserSettingsFeature
import navigation.route.ScreenRoute

/**
 * The user's payment settings and their wizard.
 */
internal class UserSettingsNavFeature : UserSettingsFeature {

    override val startRoute = "yandex-pay://base/user_settings"

    override fun createNavGraph(navController: NavController): NavGraph =
        navController.createGraph(startDestination = startRoute, route = "$startRoute/graph") {
            fragment<UserSettingsFragment>(startRoute) { deepLink { uriPattern = startRoute } }
            // The wizard route is the start route with "/wizard" appended, so it sits inside the
            // same graph route as the settings screen.
            fragment<WizardSettingsFragment>("$startRoute/wizard") { deepLink { uriPattern = "$startRoute/wizard" } }
        }

    override fun userSettingsRoute(): ScreenRoute = createFeatureRoute()
}
