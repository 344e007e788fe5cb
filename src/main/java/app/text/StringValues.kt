/*
 * Returns its argument unchanged, with no checks or transformation.
 */
package app.text

fun validate(value: String): String = value
