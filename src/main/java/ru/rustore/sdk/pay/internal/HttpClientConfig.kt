/*
 * Bundles an HttpClient with a Deserializer so both can be passed as one value.
 */
package ru.rustore.sdk.pay.internal

internal class HttpClientConfig(
    val httpClient: HttpClient,
    val deserializer: Deserializer
)
