package com.yandex.pay.inapps.core.navigation

import navigation.route.ScreenRoute

/**
 * Shared base of BottomSheetRouter and FullscreenRouter; no method returns a value.
 */
interface Router {

    fun navigateTo(screenRoute: ScreenRoute)

    fun navigateToRootLink(rootLink: String)

    fun navigateToGlobal(screenRoute: ScreenRoute)

    fun newRootChain(screenRoute: ScreenRoute)

    fun restartFlow(screenRoute: ScreenRoute)

    fun goBack()
}
