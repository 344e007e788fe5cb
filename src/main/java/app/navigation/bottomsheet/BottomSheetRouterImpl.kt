/*
 * Turns router calls into lists of bottom-sheet commands and hands them to whatever navigator is
 * attached. Each call is launched on the main scope; if no navigator is set when it runs, the list
 * is queued whole and replayed in arrival order by the next setNavigator.
 */
package app.navigation.bottomsheet

import com.yandex.pay.inapps.core.navigation.NavigatorHolder
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetCommand
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetNavigator
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetResult
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import kotlinx.coroutines.launch
import navigation.route.ScreenRoute

internal class BottomSheetRouterImpl(
    private val coroutineScopes: CoroutineScopes,
) : BottomSheetRouter, NavigatorHolder<BottomSheetNavigator> {

    private var navigator: BottomSheetNavigator? = null
    private val pendingCommands = mutableListOf<List<BottomSheetCommand>>()

    /**
     * Reads the field once so the null check and the call use the same navigator.
     */
    private fun dispatchCommands(commands: List<BottomSheetCommand>) {
        val nav = navigator
        if (nav != null) nav.navigate(commands) else pendingCommands.add(commands)
    }

    private fun executeOnUi(commands: List<BottomSheetCommand>) {
        coroutineScopes.mainScope.launch { dispatchCommands(commands) }
    }

    override fun navigateTo(screenRoute: ScreenRoute) =
        executeOnUi(listOf(BottomSheetCommand.ReplaceSheet(screenRoute)))

    override fun showResult(result: BottomSheetResult) = executeOnUi(
        listOf(
            BottomSheetCommand.SendResult(result),
            BottomSheetCommand.DismissSheet,
        )
    )

    override fun navigateToRootLink(rootLink: String) =
        executeOnUi(listOf(BottomSheetCommand.ShowSheet(ScreenRoute(rootLink))))

    override fun navigateToGlobal(screenRoute: ScreenRoute) =
        executeOnUi(listOf(BottomSheetCommand.NavigateToDestination(screenRoute)))

    override fun newRootChain(screenRoute: ScreenRoute) =
        executeOnUi(listOf(BottomSheetCommand.ShowSheet(screenRoute)))

    override fun restartFlow(screenRoute: ScreenRoute) =
        executeOnUi(listOf(BottomSheetCommand.NavigateToDestination(screenRoute)))

    override fun goBack() =
        executeOnUi(listOf(BottomSheetCommand.GoBack))

    /**
     * The field is assigned before the replay so queued lists go straight to the new navigator
     * instead of being queued again, and the queue is cleared only after all have been passed on.
     */
    override fun setNavigator(navigator: BottomSheetNavigator) {
        this.navigator = navigator
        pendingCommands.forEach(::dispatchCommands)
        pendingCommands.clear()
    }

    /**
     * After this, commands pile up in pendingCommands until a navigator is set again.
     */
    override fun removeNavigator() {
        this.navigator = null
    }

    override fun closeSheet() =
        executeOnUi(listOf(BottomSheetCommand.DismissSheet))
}
