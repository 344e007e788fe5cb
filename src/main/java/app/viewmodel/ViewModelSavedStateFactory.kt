package app.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class ViewModelSavedStateFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle? = null,
    private val savedStateHandle: SavedStateHandle? = null,
    private val viewModelProvider: (SavedStateHandle) -> ViewModel,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    /**
     * A savedStateHandle passed to the constructor takes precedence over the framework's handle
     * for key. modelClass is ignored, so the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T = viewModelProvider.invoke(savedStateHandle ?: handle) as T
}
