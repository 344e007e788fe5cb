/*
 * Wraps an AppSignatureFactory in a holder that exposes it as one read-only property.
 */
package ru.rustore.sdk.pay.internal

internal class AppSignatureHolder(val appSignatureFactory: AppSignatureFactory)
