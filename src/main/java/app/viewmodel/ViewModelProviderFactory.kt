/*
 * Creates a new ViewModel from the supplied lambda on each create call, ignoring modelClass, so
 * nothing checks that the result matches the requested type.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelProviderFactory(
    private val viewModelProvider: () -> ViewModel,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return viewModelProvider.invoke() as T
    }
}
