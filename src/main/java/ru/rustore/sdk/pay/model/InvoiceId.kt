/*
 * Wraps a String as its own serializable inline value type.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

@JvmInline
public value class InvoiceId(public val value: String) : Serializable
