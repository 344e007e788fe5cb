/*
 * Inflates the carousel's token row and binds the item content nested inside it, which is exposed
 * as sbpItem. inflate builds the root detached, attaches it only when asked, then binds the child
 * with id carousel_sbpItem.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.yandex.pay.inapps.base.R
import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView

/**
 * The fast payment token row of the payment method carousel (ypay_carousel_item_sbp_token).
 */
internal class SbpItemBinding private constructor(
    private val rootView: PaymentMethodSelectableView,
    val sbpItem: CarouselItemContentBinding,
) : ViewBinding {
    override fun getRoot(): PaymentMethodSelectableView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SbpItemBinding {
            // Passing false keeps the parent's layout params without attaching the view; the cast
            // throws if the layout's root is another view type.
            val root = inflater.inflate(R.layout.ypay_carousel_item_sbp_token, parent, false) as PaymentMethodSelectableView
            if (attachToParent) parent?.addView(root)
            return SbpItemBinding(root, CarouselItemContentBinding.bind(root.findViewById<android.view.View>(R.id.carousel_sbpItem)!!))
        }
    }
}
