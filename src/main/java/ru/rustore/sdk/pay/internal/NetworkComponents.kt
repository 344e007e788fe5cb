/*
 * Groups an HttpClient2 with a Deserializer so network code receives both together.
 */
package ru.rustore.sdk.pay.internal

internal class NetworkComponents(
    val httpClient: HttpClient2,
    val deserializer: Deserializer,
)
