/*
 * Wraps createBottomSheetNavOptions as a (Int?) -> NavOptions function object, such as
 * ScreenRouteNavigator's baseOptionsFactory takes.
 */
package navigation

import androidx.navigation.NavOptions

object BottomSheetNavOptionsFunction : (Int?) -> NavOptions {
    override fun invoke(id: Int?): NavOptions = createOptions(id)

    fun createOptions(id: Int?): NavOptions = createBottomSheetNavOptions(id)
}
