/*
 * Builds the fragment transaction that shows the pay sheet: the navigator prepares the transaction
 * first, then the fragment replaces whatever is in the pay container.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

internal class ShowPayFragmentAction(
    private val host: Navigator,
    private val fragment: PaySheetFragment
) : (FragmentTransaction) -> Unit {

    override fun invoke(fragmentTransaction: FragmentTransaction) {
        host.prepareTransaction(fragmentTransaction)
        fragmentTransaction.replace(
            R.id.pay_container,
            fragment,
            PaySheetFragment::class.java.simpleName
        )
    }
}
