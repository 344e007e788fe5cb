/*
 * Describes a feature's navigation: a start route, a NavGraph built for a given NavController, and
 * a helper that makes ScreenRoute values.
 */
package com.yandex.pay.inapps.core.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import app.navigation.NavigationArg
import navigation.route.ScreenRoute

interface FeaturesGraph {
    val startRoute: String

    fun createNavGraph(navController: NavController): NavGraph

    /**
     * The default body wraps its arguments unchanged in a ScreenRoute, so a call with no arguments
     * targets startRoute with null options and an empty args map.
     */
    fun createFeatureRoute(
        route: String = startRoute,
        options: NavOptions? = null,
        args: Map<String, NavigationArg> = mapOf(),
    ) = ScreenRoute(route, options, args)
}
