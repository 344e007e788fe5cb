package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import ru.rustore.sdk.pay.R

/**
 * Asks where the purchase's receipt goes: the e-mail ("emailValue", as given before or known of the
 * user) and, after a failed sending, why it failed ("error"). Sending goes on in
 * [ReceiptSendingFragment].
 */
internal class EmailFragment : PaymentFragment(R.layout.sdk_pay_email_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val email = view.requireViewById<EditText>(R.id.email_input)
        if (savedInstanceState == null) email.setText(requireArguments().getString("emailValue").orEmpty())
        view.requireViewById<TextView>(R.id.email_error_text).text = requireArguments().getString("error").orEmpty()
        view.requireViewById<View>(R.id.send_button).setOnClickListener {
            val fragment = ReceiptSendingFragment()
            fragment.arguments = bundleOf("emailValue" to email.text.toString().trim())
            sheet.navigator.replaceFragment(fragment, ShowReceiptFragmentAction(sheet.navigator, fragment))
        }
    }
}
