/*
 * Navigation steps as plain values: the two steps without data are singleton objects, and those
 * carrying a route or a result are data classes, so two commands with equal payloads compare
 * equal.
 */
package com.yandex.pay.inapps.core.navigation.bottomsheet

import com.yandex.pay.inapps.core.navigation.Command
import navigation.route.ScreenRoute

/**
 * The steps BottomSheetRouter issues for the navigator inside the sheet.
 */
sealed interface BottomSheetCommand : Command {
    object GoBack : BottomSheetCommand

    object DismissSheet : BottomSheetCommand

    data class ShowSheet(val route: ScreenRoute) : BottomSheetCommand

    data class ReplaceSheet(val route: ScreenRoute) : BottomSheetCommand

    data class NavigateToDestination(val route: ScreenRoute) : BottomSheetCommand

    data class SendResult(val result: BottomSheetResult) : BottomSheetCommand
}
