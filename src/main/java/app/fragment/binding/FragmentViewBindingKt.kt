package app.fragment.binding

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

/**
 * viewLifecycleOwner throws when the fragment has no view. A view-less dialog uses itself as owner
 * instead, decided each time the provider is called.
 */
private val DialogFragment.viewLifecycleOwnerProvider: () -> LifecycleOwner
    get() = {
        if (view == null) this else this.viewLifecycleOwner
    }

private val Fragment.viewLifecycleOwnerProvider: () -> LifecycleOwner
    get() = when (this) {
        is DialogFragment -> viewLifecycleOwnerProvider
        else -> { { viewLifecycleOwner } }
    }

fun <T : ViewBinding> Fragment.viewBinding(
    viewBindingProducer: (View) -> T
): ReadOnlyProperty<Fragment, T> {
    return ViewBindingProperty(viewLifecycleOwnerProvider) {
        // Created lazily. requireView throws if the view does not exist yet.
        viewBindingProducer(requireView())
    }
}
