/*
 * Bundles what BottomSheetNavigatorImpl needs: the nav controller, the container view id used for
 * transition extras, a lookup for the current sheet fragment, and a sink for results.
 */
package app.navigation.bottomsheet

import androidx.navigation.NavController
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetResult

data class BottomSheetNavigatorSettings(
    val bottomSheetContainerId: Int,
    val navController: NavController,
    // Возвращает фрагмент bottom sheet, в котором идёт навигация.
    val navFragmentResolver: () -> BottomSheetDialogFragment,
    val resultDispatcher: (BottomSheetResult) -> Unit,
)
