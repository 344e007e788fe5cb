package app.di2

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Nothing is built until value is first read; the owner's ViewModel then holds it.
 */
public fun ViewModelStoreOwner.lazyComponent(
    componentProvider: () -> Any?
): Lazy<Any?> {
    return ComponentLazy(this, componentProvider)
}
