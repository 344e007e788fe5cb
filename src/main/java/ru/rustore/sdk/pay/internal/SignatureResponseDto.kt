/*
 * Holds a key identifier, a value and response data, all non-null strings, with data-class
 * equality.
 */
package ru.rustore.sdk.pay.internal

internal data class SignatureResponseDto(
    val keyId: String,
    val value: String,
    val responseData: String,
)
