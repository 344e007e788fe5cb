/*
 * Replaces the pay container's content with the receipt sending fragment inside a given
 * transaction, after the navigator prepares that transaction.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

internal class ShowReceiptFragmentAction(
    private val host: Navigator,
    private val receiptFragment: ReceiptSendingFragment,
) : (FragmentTransaction) -> Unit {

    override fun invoke(transaction: FragmentTransaction) {
        // Preparation runs first so it applies before the replace.
        host.prepareTransaction(transaction)
        transaction.replace(
            R.id.pay_container,
            receiptFragment,
            ReceiptSendingFragment::class.java.simpleName
        )
    }
}
