/*
 * Both functions wrap the owner and provider in ComponentLazy. The JvmName one takes the owner as
 * a plain argument.
 */
package app.di2

import androidx.lifecycle.ViewModelStoreOwner

public fun <T> ViewModelStoreOwner.lazyComponent(
    componentProvider: () -> T
): Lazy<T> {
    return ComponentLazy(this, componentProvider)
}

@JvmName("lazyComponentOf")
public fun <T> lazyComponent(owner: ViewModelStoreOwner, componentProvider: () -> T): Lazy<T> =
    owner.lazyComponent(componentProvider)
