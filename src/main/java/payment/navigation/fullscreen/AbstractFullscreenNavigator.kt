/*
 * Translates fullscreen navigation commands into NavController operations, handling each batch in
 * list order. Subclasses decide how a result is built and delivered, and the base class uses both
 * for explicit finish commands and for going back when nothing is left to pop. The last handled
 * command is remembered so that a repeated local-screen command can be skipped. After any command
 * that pushes a screen, the route's arguments are written into the new current back stack entry's
 * saved state handle.
 */
package payment.navigation.fullscreen

import android.os.Parcelable
import androidx.core.net.toUri
import androidx.navigation.NavGraph
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenCommand
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenNavigator
import navigation.FullscreenNavOptionsFunction
import navigation.ScreenRouteNavigator

internal abstract class AbstractFullscreenNavigator(
    private val settings: FullscreenNavigatorSettings
) : FullscreenNavigator {
    /**
     * Volatile so that a command recorded on one thread is visible when another thread reads it
     * for the duplicate check.
     */
    @Volatile
    private var lastCommand: FullscreenCommand? = null

    private fun handleCommand(command: FullscreenCommand) {
        when (command) {
            is FullscreenCommand.Dismiss -> navigateBack()
            is FullscreenCommand.BackToScreen -> popBackStackToLink(command)
            is FullscreenCommand.Finish -> deliverResult(command.result)
            is FullscreenCommand.NavToGlobalScreen -> openScreen(command)
            is FullscreenCommand.NavLocalScreen -> openScreenIfChanged(command)
            is FullscreenCommand.NewRootChain -> navigateWithPopUp(command)
            is FullscreenCommand.RestartFlow -> navigateToParent(command)
        }
        // Recorded only after handling, so openScreenIfChanged compares against the previous
        // command; any command, Dismiss included, replaces it, so NavLocalScreen(A), Dismiss,
        // NavLocalScreen(A) opens A twice.
        lastCommand = command
    }

    protected abstract fun obtainResult(): Parcelable
    protected abstract fun deliverResult(result: Parcelable)

    private fun openScreen(command: FullscreenCommand.NavToGlobalScreen) {
        val screen = ScreenRouteNavigator(command.screenRoute, FullscreenNavOptionsFunction)
        screen.navigate(settings.navController)
        settings.navController.currentBackStackEntry?.savedStateHandle?.let {
            screen.saveArgumentsToHandle(it)
        }
    }

    private fun openScreenIfChanged(command: FullscreenCommand.NavLocalScreen) {
        val screen = ScreenRouteNavigator(command.screenRoute, FullscreenNavOptionsFunction)
        // Skips navigation when this command equals the one handled just before, so back-to-back
        // duplicate local requests open at most one screen.
        if (command != lastCommand) {
            screen.navigate(settings.navController)
            settings.navController.currentBackStackEntry?.savedStateHandle?.let {
                screen.saveArgumentsToHandle(it)
            }
        }
    }

    private fun navigateBack() {
        // popBackStack returns false when nothing could be popped, and the flow then ends by
        // delivering the subclass's fallback result.
        val hasBackStack = settings.navController.popBackStack()
        if (!hasBackStack) {
            deliverFallbackResult()
        }
    }

    private fun deliverFallbackResult() {
        deliverResult(obtainResult())
    }

    private fun navigateWithPopUp(command: FullscreenCommand.NewRootChain) {
        // With no graph found there is no root to pop up to, so the command is dropped without
        // navigating.
        val rootNavGraph = findRootGraph() ?: return
        val screen = ScreenRouteNavigator(command.screenRoute, FullscreenNavOptionsFunction)
        screen.navigate(settings.navController, rootNavGraph.id)
        settings.navController.currentBackStackEntry?.savedStateHandle?.let {
            screen.saveArgumentsToHandle(it)
        }
    }

    private fun popBackStackToLink(command: FullscreenCommand.BackToScreen) {
        // findLast takes the matching entry nearest the top; popping with inclusive = false leaves
        // that entry as the new top, and if no entry matches nothing happens.
        val lastRootEntry = settings.navController.currentBackStack.value.findLast {
            it.destination.hasDeepLink(command.rootLink.toUri())
        }
        if (lastRootEntry != null) {
            settings.navController.popBackStack(lastRootEntry.destination.id, inclusive = false)
        }
    }

    private fun navigateToParent(command: FullscreenCommand.RestartFlow) {
        val screen = ScreenRouteNavigator(command.screenRoute, FullscreenNavOptionsFunction)
        // Null when there is no current entry or its destination has no parent graph, and that
        // null is passed on to navigate unchanged.
        val parentId = settings.navController.currentBackStackEntry?.destination?.parent?.id
        screen.navigate(settings.navController, parentId)
        settings.navController.currentBackStackEntry?.savedStateHandle?.let {
            screen.saveArgumentsToHandle(it)
        }
    }

    // Walks up from the current graph to the outermost one.
    private fun findRootGraph(): NavGraph? {
        var navGraph: NavGraph? = settings.navController.graph
        while (navGraph?.parent != null) {
            navGraph = navGraph.parent
        }
        return navGraph
    }

    /**
     * Commands run one at a time, so each later command sees the back stack left by the earlier
     * ones.
     */
    override fun navigate(commands: List<FullscreenCommand>) {
        commands.forEach(::handleCommand)
    }
}
