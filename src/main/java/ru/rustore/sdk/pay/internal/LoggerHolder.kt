/*
 * Deprecated wrapper that keeps a Logger as a private property.
 */
package ru.rustore.sdk.pay.internal

@Deprecated("")
internal class LoggerHolder(private val logger: Logger)
