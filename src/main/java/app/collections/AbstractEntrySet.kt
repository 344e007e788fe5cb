/*
 * Mutable set of map entries whose membership test and removal are left to subclass hooks:
 * contains goes through containsEntry to matchesEntry, and remove goes to removeEntry.
 */
package app.collections

internal abstract class AbstractEntrySet : AbstractMutableSet<Map.Entry<Any, Any>>() {
    internal abstract fun matchesEntry(element: Map.Entry<Any, Any>): Boolean

    /**
     * Final, so subclasses change membership only through matchesEntry.
     */
    final override fun contains(element: Map.Entry<Any, Any>): Boolean {
        return containsEntry(element)
    }

    internal fun containsEntry(element: Map.Entry<Any, Any>): Boolean {
        return matchesEntry(element)
    }

    internal abstract fun removeEntry(element: Map.Entry<Any, Any>): Boolean

    final override fun remove(element: Map.Entry<Any, Any>): Boolean {
        return removeEntry(element)
    }
}
