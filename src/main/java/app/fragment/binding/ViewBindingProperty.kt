package app.fragment.binding

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Creates the binding on first read and keeps it until the owner's view lifecycle is destroyed;
 * the next read after that binds the new view.
 */
class ViewBindingProperty<T : ViewBinding>(
    private val lifecycleOwnerProvider: () -> LifecycleOwner,
    private val viewBinder: () -> T,
) : ReadOnlyProperty<Fragment, T> {

    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        val lifecycle = lifecycleOwnerProvider().lifecycle
        val created = viewBinder()
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                binding = null
            }
        })
        binding = created
        return created
    }
}
