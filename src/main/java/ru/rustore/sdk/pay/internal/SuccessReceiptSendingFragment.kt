/*
 * Shows a success screen with an email address, an optionally hidden logo and a close button. The
 * email text and the logo's visibility follow the view model's state stream. The view model is
 * created lazily in this fragment's own ViewModelStore from the "emailValue" argument. The state
 * subscription starts in onViewCreated and is disposed in onDestroyView, so views are updated only
 * while they exist.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy

import ru.rustore.sdk.pay.R
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

internal class SuccessReceiptSendingFragment : Fragment(R.layout.sdk_pay_success_receipt_sending_fragment) {

    private var rustoreLogo: ImageView? = null
    private var emailValueText: TextView? = null
    private val viewModel: SuccessReceiptSendingViewModel by createViewModelLazy(
        SuccessReceiptSendingViewModel::class,
        ViewModelStoreProvider(OwnerProducer(this))
    ) {
        // A missing "emailValue" entry becomes an empty string. A fragment with no arguments
        // bundle makes requireArguments throw.
        val emailValue = requireArguments().getString("emailValue") ?: ""
        SuccessReceiptSendingViewModelFactory(emailValue)
    }
    private var stateDisposable: Disposable? = null

    override fun onDestroyView() {
        super.onDestroyView()
        stateDisposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rustoreLogo = view.findViewById(R.id.sdk_pay_rustore_logo)
        emailValueText = view.findViewById(R.id.email_value_text)

        // The button is looked up as nullable, so a layout without close_button gets no click
        // listener.
        view.findViewById<Button?>(R.id.close_button)?.setOnClickListener { onCloseClick(clickedView = it) }

        stateDisposable = viewModel.state.observe().subscribe { state ->
            emailValueText?.text = state.email
            rustoreLogo?.isGone = state.isLogoHidden
        }
    }

    private fun onCloseClick(clickedView: View) {
        // Closing the sheet hands the purchase's outcome on.
        viewModel.router.close()
    }
}
