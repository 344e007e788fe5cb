/*
 * Holds an HttpClient and a LoggerHolder named deserializer; it is marked deprecated and has no
 * behaviour.
 */
package ru.rustore.sdk.pay.internal

@Deprecated("Deprecated")
internal class ApiClient(
    val httpClient: HttpClient,
    val deserializer: LoggerHolder,
)
