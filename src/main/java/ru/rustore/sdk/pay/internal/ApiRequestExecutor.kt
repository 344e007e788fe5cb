/*
 * Holds an HTTP client and a payment deserializer holder as private properties.
 */
package ru.rustore.sdk.pay.internal

internal class ApiRequestExecutor(
    private val httpClient: HttpClient,
    private val deserializer: PaymentDeserializersHolder,
)
