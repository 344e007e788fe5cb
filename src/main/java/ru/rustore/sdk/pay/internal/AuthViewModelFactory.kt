/*
 * Builds AuthViewModel instances that carry the given auth URL.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.pay.model.Url

internal class AuthViewModelFactory(private val authUrl: Url) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, so the unchecked cast relies on callers asking for
        // AuthViewModel.
        return AuthViewModel(authUrl) as T
    }
}
