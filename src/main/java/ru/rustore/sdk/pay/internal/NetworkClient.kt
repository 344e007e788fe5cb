/*
 * Holds an HTTP client and a response parser helper as public properties.
 */
package ru.rustore.sdk.pay.internal

internal class NetworkClient(
    val httpClient: HttpClient,
    val deserializer: ResponseParserHelper,
)
