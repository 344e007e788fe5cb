/*
 * A class constructed with a logger parameter that declares no members of its own.
 */
package ru.rustore.sdk.pay.internal

internal class LoggerConsumer(logger: Logger)
