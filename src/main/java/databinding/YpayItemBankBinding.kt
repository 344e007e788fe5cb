/*
 * Inflates a bank row layout and binds its container, logo image and title text by id, exposing
 * the LinearLayout root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.pay.inapps.base.R

/**
 * One bank row of the bank selection list (ypay_item_bank): the clickable row, the bank's logo
 * and its name.
 */
class YpayItemBankBinding private constructor(
    private val rootView: LinearLayout,
    val container: LinearLayout,
    val ypayItemBankLogo: ImageView,
    val title: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): YpayItemBankBinding {
            // Inflating detached lets parent's layout params apply; the cast throws if the layout
            // root is not a LinearLayout.
            val root = inflater.inflate(R.layout.ypay_item_bank, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            // Each findViewById result is cast to a non-null type, so a missing id throws
            // NullPointerException and a wrong view type throws ClassCastException.
            return YpayItemBankBinding(
                root,
                root.findViewById<View>(R.id.container) as LinearLayout,
                root.findViewById<View>(R.id.ypay_item_bank_logo) as ImageView,
                root.findViewById<View>(R.id.title) as TextView,
            )
        }
    }
}
