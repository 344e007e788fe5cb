/*
 * Contract for a status that exposes a single Boolean isValid flag.
 */
package com.yandex.pay.inapps.base.core.models.contacts

internal interface ValidationStatus {
    val isValid: Boolean
}
