/*
 * Finds a component of the requested class among the fragment's ancestors, nearest parent first,
 * and throws if neither a parent fragment nor the activity matches.
 */
package app.di2

import androidx.fragment.app.Fragment

internal object FragmentComponentFinder {

    // Walks up the parent fragments, then falls back to the hosting activity.
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> findComponent(
        clazz: Class<T>,
        fragment: Fragment
    ): T {
        // The search starts at the parent, so the fragment passed in is never returned itself.
        var current = fragment.parentFragment
        while (current != null) {
            if (current.isInstanceOf(clazz)) {
                // The isInstance check above makes this unchecked cast match the requested class.
                return current as T
            }
            current = current.parentFragment
        }
        val activity = fragment.activity
        // A null activity, as before attach, fails isInstance, so this throws too.
        if (activity.isInstanceOf(clazz).not()) {
            throw IllegalArgumentException(
                String.format("No ${clazz.simpleName} was found for %s", fragment.javaClass.canonicalName)
            )
        }
        return activity as T
    }

    private fun Any?.isInstanceOf(c: Class<*>): Boolean {
        return c.isInstance(this)
    }
}
