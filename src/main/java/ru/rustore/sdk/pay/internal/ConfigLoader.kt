/*
 * Bundles a ConfigParser and a Logger, both exposed as read-only properties.
 */
package ru.rustore.sdk.pay.internal

internal class ConfigLoader(
    val configDeserializer: ConfigParser,
    val logger: Logger,
)
