package app.navigation.bottomsheet2

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetResult

/**
 * Extension function to set a listener for bottom sheet result.
 *
 * @param processResult A lambda function that processes the bottom sheet result.
 */
fun Fragment.setBottomSheetResultListener(processResult: (BottomSheetResult) -> Unit) {
    // These keys must match the ones the bottom sheet uses to set its result. A bundle without
    // that parcelable is ignored.
    setFragmentResultListener(requestKey = "REQUEST_KEY") { _: String, bundle: Bundle ->
        bundle.getParcelable<BottomSheetResult>("BUNDLE_RESULT_KEY")?.let {
            processResult(it)
        }
    }
}
