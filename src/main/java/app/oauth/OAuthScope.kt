/*
 * Wraps a set of scope strings in an inline value class, so at runtime it is held as the bare Set
 * where possible.
 */
package app.oauth

import kotlin.jvm.JvmInline

@JvmInline
value class OAuthScope(val value: Set<String>)
