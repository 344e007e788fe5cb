/*
 * Routes fullscreen navigation requests to whichever navigator is attached, turning each request
 * into a single-command batch launched on the main scope. When no navigator is attached at
 * dispatch time, batches are queued and replayed in order once one is set, so requests made while
 * detached are kept. The navigator check runs inside the launched coroutine, so what counts is
 * whether a navigator is attached when the coroutine runs, not when the request was made.
 */
package payment.navigation.fullscreen

import android.os.Parcelable
import com.yandex.pay.inapps.core.navigation.NavigatorHolder
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenCommand
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenNavigator
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import kotlinx.coroutines.launch
import navigation.route.ScreenRoute

internal class FullscreenRouterImpl(
    private val coroutineScopes: CoroutineScopes,
) : FullscreenRouter, NavigatorHolder<FullscreenNavigator> {

    /**
     * Null from removeNavigator until the next setNavigator; read only at dispatch time.
     */
    private var navigator: FullscreenNavigator? = null
    // Command batches issued while no navigator is attached.
    private val pendingCommands: MutableList<List<FullscreenCommand>> = mutableListOf()

    override fun navigateTo(screenRoute: ScreenRoute) {
        launchCommands(
            listOf(FullscreenCommand.NavLocalScreen(screenRoute))
        )
    }

    override fun finishWithResult(result: Parcelable) {
        launchCommands(
            listOf(FullscreenCommand.Finish(result))
        )
    }

    override fun navigateToRootLink(rootLink: String) {
        launchCommands(
            listOf(FullscreenCommand.BackToScreen(rootLink))
        )
    }

    override fun navigateToGlobal(screenRoute: ScreenRoute) {
        launchCommands(
            listOf(FullscreenCommand.NavToGlobalScreen(screenRoute))
        )
    }

    override fun newRootChain(screenRoute: ScreenRoute) {
        launchCommands(
            listOf(FullscreenCommand.NewRootChain(screenRoute))
        )
    }

    override fun restartFlow(screenRoute: ScreenRoute) {
        launchCommands(
            listOf(FullscreenCommand.RestartFlow(screenRoute))
        )
    }

    override fun goBack() {
        launchCommands(
            listOf(FullscreenCommand.Dismiss)
        )
    }

    override fun setNavigator(navigator: FullscreenNavigator) {
        this.navigator = navigator
        // Batches queued while detached are replayed to the new navigator in the order they
        // arrived, and only then is the queue emptied.
        pendingCommands.forEach(::dispatchCommands)
        pendingCommands.clear()
    }

    override fun removeNavigator() {
        this.navigator = null
    }

    private fun launchCommands(commands: List<FullscreenCommand>) {
        // Navigation never runs inline: the call returns at once and the batch is dispatched when
        // the main-scope coroutine runs.
        coroutineScopes.mainScope.launch {
            dispatchCommands(commands)
        }
    }

    private fun dispatchCommands(commands: List<FullscreenCommand>) {
        // Read once into a local so the null check and the navigate call use the same navigator.
        val pendingNavigator = navigator
        if (pendingNavigator != null) {
            pendingNavigator.navigate(commands)
        } else {
            pendingCommands += commands
        }
    }
}
