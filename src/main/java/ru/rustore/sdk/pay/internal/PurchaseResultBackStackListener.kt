/*
 * Waits until the fragment back stack next changes, then adds a purchase result fragment, holding
 * the given result in its arguments, to the pay container.
 */
package ru.rustore.sdk.pay.internal

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager

import java.lang.ref.WeakReference

import ru.rustore.sdk.pay.R

internal class PurchaseResultBackStackListener(
    private val fragmentManager: FragmentManager,
    private val navigatorRef: WeakReference<Navigator>,
    private val purchaseResult: PurchaseResult
) : FragmentManager.OnBackStackChangedListener {

    // One-shot listener: shows the purchase result once the back stack has changed.
    override fun onBackStackChanged() {
        // Removing itself before doing anything else means a later back stack change cannot add a
        // second result fragment.
        fragmentManager.removeOnBackStackChangedListener(this)
        // The navigator is held only weakly; if it has already been collected, the result screen
        // is not shown.
        if (navigatorRef.get() != null) {
            val fragment = PurchaseResultFragment()
            fragment.arguments = bundleOf("purchaseResult" to purchaseResult)
            val transaction = fragmentManager.beginTransaction()
            // The fragment is added rather than replaced, so it sits over the container's current
            // content, and it is tagged with its class simple name.
            transaction.add(R.id.pay_container, fragment, PurchaseResultFragment::class.java.simpleName)
            transaction.commit()
        }
    }
}
