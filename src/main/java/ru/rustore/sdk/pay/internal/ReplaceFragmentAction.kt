package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

/**
 * **Purpose:** Perform an action to show a fragment in the pay container.
 *
 * @param owner Navigator to prepare transaction.
 * @param fragment Fragment to show.
 */
internal class ReplaceFragmentAction(
    private val owner: Navigator,
    private val fragment: PaymentFragment
): (FragmentTransaction) -> Unit {
    /**
     * **Purpose:** Prepare the transaction and put the fragment into the pay container.
     * @param transaction Transaction used for the fragment.
     */
    override fun invoke(transaction: FragmentTransaction) {
        // The owner prepares the transaction before the fragment is put in, so both apply to the
        // same transaction.
        owner.prepareTransaction(transaction)

        // The last argument is PaymentFragment's simple name, the same for every fragment passed
        // here.
        transaction.replace(
            R.id.pay_container,
            fragment,
            PaymentFragment::class.java.simpleName
        )
    }
}
