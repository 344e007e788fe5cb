/*
 * Groups an HttpClient and a Deserializer so both travel as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class ApiRequestDependencies(
    val httpClient: HttpClient,
    val deserializer: Deserializer
)
