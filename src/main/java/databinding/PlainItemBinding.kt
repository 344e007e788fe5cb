/*
 * Inflates the empty carousel row and wraps its PaymentMethodSelectableView root. The binding
 * exposes no child views.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.yandex.pay.inapps.base.R
import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView

/**
 * The empty row of the payment method carousel (ypay_carousel_item_empty).
 */
internal class PlainItemBinding private constructor(
    private val rootView: PaymentMethodSelectableView,
) : ViewBinding {
    override fun getRoot(): PaymentMethodSelectableView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PlainItemBinding {
            // Inflated unattached so the parent supplies layout params; any other root type makes
            // the cast throw.
            val root = inflater.inflate(R.layout.ypay_carousel_item_empty, parent, false) as PaymentMethodSelectableView
            // A null parent skips attaching silently.
            if (attachToParent) parent?.addView(root)
            return PlainItemBinding(root)
        }
    }
}
