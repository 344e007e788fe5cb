/*
 * Inflates the saved card carousel row, whose root must be a PaymentMethodSelectableView. It then
 * binds the shared logo, name and card content nested under carousel_cardItem.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.yandex.pay.inapps.base.R
import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodSelectableView

/**
 * The saved card row of the payment method carousel (ypay_carousel_item_pay_card).
 */
internal class CardItemBinding private constructor(
    private val rootView: PaymentMethodSelectableView,
    val cardItem: CarouselItemContentBinding,
) : ViewBinding {
    override fun getRoot(): PaymentMethodSelectableView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CardItemBinding {
            val root = inflater.inflate(R.layout.ypay_carousel_item_pay_card, parent, false) as PaymentMethodSelectableView
            if (attachToParent) parent?.addView(root)
            // The !! throws when the row has no carousel_cardItem; the nested binding then
            // requires its own four views.
            return CardItemBinding(root, CarouselItemContentBinding.bind(root.findViewById<android.view.View>(R.id.carousel_cardItem)!!))
        }
    }
}
