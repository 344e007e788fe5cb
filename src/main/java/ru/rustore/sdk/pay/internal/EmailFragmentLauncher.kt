/*
 * Opens the email screen when invoked. It creates an email fragment whose arguments hold the email
 * value under "emailValue", then has the pay sheet's email navigator replace the current fragment
 * with it.
 */
package ru.rustore.sdk.pay.internal

import androidx.core.os.bundleOf

import ru.rustore.sdk.pay.model.AppUserEmail

internal class EmailFragmentLauncher(
    private val router: PaySheetViewModel,
    private val email: AppUserEmail
) : (Unit) -> Unit {

    override fun invoke(p1: Unit) {
        val navigator = router.emailRouter.navigator
        val fragment = EmailFragment()
        fragment.arguments = bundleOf("emailValue" to email.value)
        navigator.replaceFragment(fragment, ReplaceFragmentAction(navigator, fragment))
    }
}
