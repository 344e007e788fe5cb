/*
 * Wraps an Int as its own serializable inline value type.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

@JvmInline
public value class Quantity(public val value: Int) : Serializable
