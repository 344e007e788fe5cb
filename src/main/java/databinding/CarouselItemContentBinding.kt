/*
 * Wraps an already inflated content block; it has no inflate of its own. The block's root must be
 * a LinearLayout, and the two logos, the bank name and the card line are found once, when bind
 * runs.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.pay.inapps.base.R

/**
 * The bank logo, bank name and card line inside a carousel row (ypay_carousel_item_content).
 */
internal class CarouselItemContentBinding private constructor(
    private val rootView: LinearLayout,
    val bankLogo: ImageView,
    val imageLogo: ImageView,
    val bankName: TextView,
    val cardInfo: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(root: View): CarouselItemContentBinding = CarouselItemContentBinding(
            root as LinearLayout,
            root.findViewById<ImageView>(R.id.carouselBankLogo)!!,
            root.findViewById<ImageView>(R.id.carouselImageLogo)!!,
            root.findViewById<TextView>(R.id.carouselBankName)!!,
            root.findViewById<TextView>(R.id.carouselCardInfo)!!,
        )
    }
}
