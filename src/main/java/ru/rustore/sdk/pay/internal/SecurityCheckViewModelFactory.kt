/*
 * Builds a CaptchaViewModel for the given URL whatever class is asked for, so the unchecked cast
 * holds only when CaptchaViewModel is requested.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.pay.model.Url

/** Makes the security check screen's [CaptchaViewModel] for [securityCheckUrl]. */
internal class SecurityCheckViewModelFactory(
    private val securityCheckUrl: Url,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CaptchaViewModel(securityCheckUrl) as T
}
