/*
 * Inflates the bank list's loading row and wraps its FrameLayout root in a binding that exposes no
 * child views.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.yandex.pay.inapps.base.R

/**
 * The loading row of the bank selection list (ypay_item_banks_loading), shown while the banks load.
 */
internal class BanksItemBinding private constructor(
    private val rootView: FrameLayout,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BanksItemBinding {
            // Inflating against the parent without attaching lets the parent supply layout params;
            // a root that is not a FrameLayout makes the cast throw.
            val root = inflater.inflate(R.layout.ypay_item_banks_loading, parent, false) as FrameLayout
            // With a null parent the row stays detached even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return BanksItemBinding(root)
        }
    }
}
