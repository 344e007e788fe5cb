/*
 * Carries out bottom-sheet navigation commands against the NavController and sheet fragment
 * supplied by BottomSheetNavigatorSettings. Each command goes to one handler: back and dismiss act
 * on the back stack or the sheet fragment, and results go to the settings' result dispatcher. The
 * three screen commands share one path: build a ScreenRouteNavigator, navigate with transition
 * extras taken from the sheet's container view, then save the route arguments to the new current
 * back stack entry and apply them. That last step only works after navigation has moved the
 * current entry.
 */
package app.navigation.bottomsheet

import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavGraph
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorExtras
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetCommand
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetNavigator
import navigation.BottomSheetNavOptionsFunction
import navigation.ScreenRouteNavigator

class BottomSheetNavigatorImpl(
    private val settings: BottomSheetNavigatorSettings,
) : BottomSheetNavigator {

    /**
     * Commands run one at a time in list order, so a batch of SendResult then DismissSheet
     * delivers the result before the sheet goes away.
     */
    override fun navigate(commands: List<BottomSheetCommand>) =
        commands.forEach(::dispatchCommand)

    private fun dispatchCommand(command: BottomSheetCommand) {
        when (command) {
            is BottomSheetCommand.GoBack -> goBack()
            is BottomSheetCommand.DismissSheet -> dismissSheet()
            is BottomSheetCommand.ShowSheet -> showSheet(command)
            is BottomSheetCommand.ReplaceSheet -> replaceSheet(command)
            is BottomSheetCommand.NavigateToDestination -> navigateToDestination(command)
            is BottomSheetCommand.SendResult -> sendResult(command)
        }
    }

    private fun goBack() {
        // When popBackStack() reports false, nothing was popped, so the whole sheet is dismissed instead.
        val popped = settings.navController.popBackStack()
        if (!popped) closeSheet()
    }

    private fun closeSheet() = dismissSheet()

    private fun dismissSheet() {
        settings.navFragmentResolver().dismiss()
    }

    private fun sendResult(command: BottomSheetCommand.SendResult) =
        settings.resultDispatcher(command.result)

    /**
     * Returns null when the sheet fragment has no view yet or the container id isn't found in it,
     * and navigation then goes ahead without extras; otherwise the container is pinned and offered
     * as the shared element named paymentTransition.
     */
    private fun buildExtras(): FragmentNavigator.Extras? =
        settings.navFragmentResolver().view?.findViewById<View>(settings.bottomSheetContainerId)
            ?.also { v ->
                // Фиксирует текущую высоту контейнера перед переходом.
                (v.layoutParams as ViewGroup.LayoutParams).height = v.height
                // Assigning the same params back is what makes the view take the new height, since
                // the setter requests a layout; changing the field alone would not.
                v.layoutParams = v.layoutParams
            }
            ?.let { view ->
                FragmentNavigatorExtras(
                    view to "paymentTransition"
                )
            }

    /**
     * Starts at the controller's current graph and follows parent links until one has no parent,
     * so a nested graph yields the outermost one.
     */
    private fun getRootGraph(): NavGraph? =
        generateSequence(settings.navController.graph, NavGraph::parent)
            .lastOrNull()

    private fun replaceSheet(command: BottomSheetCommand.ReplaceSheet) {
        val router = ScreenRouteNavigator(command.route, BottomSheetNavOptionsFunction)
        buildExtras()
        router.navigate(settings.navController, navigatorExtras = buildExtras())
        // Arguments are saved to the current entry after navigating, then applied, the same
        // order as the other commands.
        settings.navController.currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            router.saveArgumentsToHandle(savedStateHandle)
        }
        router.applyArgumentsToEntry(settings.navController)
    }

    /**
     * Unlike showSheet, the target given to the router is the root graph's id, while the router is
     * still built from the command's route for the arguments saved afterwards.
     */
    private fun navigateToDestination(command: BottomSheetCommand.NavigateToDestination) {
        val destination = getRootGraph() ?: return
        ScreenRouteNavigator(command.route, BottomSheetNavOptionsFunction).also { router ->
            router.navigate(
                navController = settings.navController,
                route = destination.id,
                navigatorExtras = buildExtras(),
            )
            settings.navController.currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
                router.saveArgumentsToHandle(savedStateHandle)
            }

            router.applyArgumentsToEntry(
                navController = settings.navController,
            )
        }
    }

    private fun showSheet(command: BottomSheetCommand.ShowSheet) {
        ScreenRouteNavigator(command.route, BottomSheetNavOptionsFunction).also { router ->
            router.navigate(
                navController = settings.navController,
                navigatorExtras = buildExtras(),
            )

            settings.navController.currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
                router.saveArgumentsToHandle(savedStateHandle)
            }

            router.applyArgumentsToEntry(
                navController = settings.navController,
            )
        }
    }

    companion object
}
