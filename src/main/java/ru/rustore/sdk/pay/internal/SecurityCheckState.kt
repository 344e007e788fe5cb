/*
 * Holds the URL of the security check page as a single immutable value.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

data class SecurityCheckState(
    val securityCheckUrl: Url,
)
