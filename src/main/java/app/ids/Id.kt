/*
 * Wraps a single string value as a typed identifier.
 */
package app.ids

@JvmInline
value class Id(val value: String)
