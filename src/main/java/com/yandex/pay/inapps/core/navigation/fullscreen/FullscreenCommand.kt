/*
 * Sealed set of fullscreen navigation commands. NavToGlobalScreen, NewRootChain and RestartFlow
 * also implement RootLinkHolder, and their rootLink defaults to the route of the given
 * ScreenRoute.
 */
package com.yandex.pay.inapps.core.navigation.fullscreen

import android.os.Parcelable
import com.yandex.pay.inapps.core.navigation.Command
import navigation.route.ScreenRoute

sealed interface FullscreenCommand : Command {
    data class NavToGlobalScreen(
        val screenRoute: ScreenRoute,
        override val rootLink: String = screenRoute.route,
    ) : FullscreenCommand, RootLinkHolder

    data class NavLocalScreen(val screenRoute: ScreenRoute) : FullscreenCommand

    /**
     * Carries a plain root link string and does not implement RootLinkHolder.
     */
    data class BackToScreen(val rootLink: String) : FullscreenCommand

    data class Finish(val result: Parcelable) : FullscreenCommand

    data class NewRootChain(
        val screenRoute: ScreenRoute,
        override val rootLink: String = screenRoute.route,
    ) : FullscreenCommand, RootLinkHolder

    data class RestartFlow(
        val screenRoute: ScreenRoute,
        override val rootLink: String = screenRoute.route,
    ) : FullscreenCommand, RootLinkHolder

    /**
     * A data-free singleton, so every Dismiss is the same instance.
     */
    object Dismiss : FullscreenCommand

    interface RootLinkHolder {
        val rootLink: String
    }
}
