package app.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class ViewModelSavedStateFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle? = null,
    backStackArgs: Bundle? = null,
    private val viewModelProvider: (SavedStateHandle) -> ViewModel,
) : AbstractSavedStateViewModelFactory(
    owner,
    backStackArgs?.let { Bundle(defaultArgs ?: Bundle()).apply { putAll(it) } } ?: defaultArgs,
) {
    /**
     * The handle starts from the fragment arguments and the back stack entry's arguments (these
     * win). modelClass is ignored, so the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T = viewModelProvider.invoke(handle) as T
}
