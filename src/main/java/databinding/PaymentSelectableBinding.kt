/*
 * Inflates the fast payment carousel row and wraps its PaymentMethodSelectableView root. The
 * binding exposes no child views.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.yandex.pay.inapps.base.R
import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView

/**
 * The fast payment row of the payment method carousel (ypay_carousel_item_sbp).
 */
internal class PaymentSelectableBinding private constructor(
    private val rootView: PaymentMethodSelectableView,
) : ViewBinding {
    override fun getRoot(): PaymentMethodSelectableView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PaymentSelectableBinding {
            // Inflated against the parent without attaching; a root of any other type fails the
            // cast.
            val root = inflater.inflate(R.layout.ypay_carousel_item_sbp, parent, false) as PaymentMethodSelectableView
            // When the parent is null, the row is returned unattached whatever attachToParent
            // says.
            if (attachToParent) parent?.addView(root)
            return PaymentSelectableBinding(root)
        }
    }
}
