/*
 * Gives a Lazy whose component is stored in a StateViewModel held by the given
 * ViewModelStoreOwner, and also cached in a field after the first read.
 */
package app.di2

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.viewmodel.ViewModelProviderFactory

// Keeps the component in a ViewModel scoped to the store owner.
internal class ComponentLazy<T>(
    private val storeOwner: ViewModelStoreOwner,
    private val componentProvider: () -> T
) : Lazy<T> {

    /**
     * Null means the ViewModel has not been read yet. A component that is itself null is looked up
     * again on every read.
     */
    private var cachedValue: T? = null

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            // The factory, and so componentProvider, runs only when the owner's store has no
            // StateViewModel yet. Later reads, and new ComponentLazy instances on the same owner,
            // get the component already stored.
            return cachedValue
                ?: ViewModelProvider(storeOwner, ViewModelProviderFactory {
                    StateViewModel(componentProvider())
                })
                    .get(StateViewModel::class.java)
                    .value.let { it as T }.also {
                        cachedValue = it
                    }
        }

    override fun isInitialized(): Boolean = cachedValue != null
}
