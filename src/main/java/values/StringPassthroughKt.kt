/*
 * Returns value unchanged, as the same String reference.
 */
package values

fun passThrough(value: String): String = value
