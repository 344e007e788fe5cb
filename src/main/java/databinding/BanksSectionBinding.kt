/*
 * Inflates a bank list section and exposes its title and its nested RecyclerView of banks. Both
 * are looked up once, at inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.pay.inapps.base.R

/**
 * One titled section of the bank selection list (ypay_item_banks_section): its title and the
 * list of its banks.
 */
internal class BanksSectionBinding private constructor(
    private val rootView: LinearLayout,
    val title: TextView,
    val banks: RecyclerView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BanksSectionBinding {
            // Inflated unattached so the parent only supplies layout params; the root must be a
            // LinearLayout.
            val root = inflater.inflate(R.layout.ypay_item_banks_section, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            // If either id is missing, findViewById returns null and the non-null cast throws, so
            // a binding always holds both views.
            return BanksSectionBinding(
                root,
                root.findViewById<View>(R.id.title) as TextView,
                root.findViewById<View>(R.id.banks) as RecyclerView,
            )
        }
    }
}
