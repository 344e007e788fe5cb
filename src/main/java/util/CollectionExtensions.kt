/*
 * These add to a collection or map only when the value is non-null; a null leaves existing entries
 * untouched.
 */
package util

internal fun <T : Any> MutableCollection<T>.addIfNotNull(element: T?) {
    element?.let { add(it) }
}

internal fun <K, V : Any> MutableMap<K, V>.putIfValueNotNull(key: K, value: V?) {
    value?.let { this[key] = it }
}
