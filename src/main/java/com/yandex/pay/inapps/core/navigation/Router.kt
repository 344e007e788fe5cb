/*
 * Navigation contract driven by ScreenRoute values or a root link string; goBack takes no
 * argument.
 */
package com.yandex.pay.inapps.core.navigation

import navigation.route.ScreenRoute

interface Router {

    fun navigateTo(routeData: ScreenRoute)

    fun navigateToRootLink(rootLink: String)

    fun navigateToGlobal(routeData: ScreenRoute)

    fun newRootChain(routeData: ScreenRoute)

    fun restartFlow(routeData: ScreenRoute)

    fun goBack()
}
