/*
 * Sends the receipt for this screen's purchaseId to the address in its "emailValue" argument
 * through the container's payment repository, and delivers the outcome on the main dispatcher. On
 * success the screen is replaced by SuccessReceiptSendingFragment with the address the repository
 * returned. On failure the error is logged and EmailFragment comes back with the typed address and
 * the error's message under "error".
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

/**
 * Sends the purchase's receipt to "emailValue" while showing that it does; then the success
 * screen, or the e-mail screen again with the same address and why the sending failed.
 */
internal class ReceiptSendingFragment : PaymentFragment(R.layout.sdk_pay_receipt_sending_fragment) {

    /**
     * Set in onViewCreated and disposed in onDestroyView.
     */
    private var sending: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty address rather than null.
        val email = requireArguments().getString("emailValue").orEmpty()
        sending = container.paymentRepository.sendReceipt(purchaseId, email)
            .observeOn(Dispatchers.main)
            .subscribe(
                onSuccess = { sentTo ->
                    show(SuccessReceiptSendingFragment(), bundleOf("emailValue" to sentTo))
                },
                onError = { error ->
                    container.logger.logError(error)
                    show(EmailFragment(), bundleOf("emailValue" to email, "error" to error.message))
                },
            )
    }

    override fun onDestroyView() {
        sending?.dispose()
        super.onDestroyView()
    }

    private fun show(fragment: androidx.fragment.app.Fragment, arguments: Bundle) {
        fragment.arguments = arguments
        val navigator = sheet.navigator
        navigator.replaceFragment(fragment) { transaction ->
            navigator.prepareTransaction(transaction)
            // The fragment's simple class name is its tag.
            transaction.replace(R.id.pay_container, fragment, fragment.javaClass.simpleName)
        }
    }
}
