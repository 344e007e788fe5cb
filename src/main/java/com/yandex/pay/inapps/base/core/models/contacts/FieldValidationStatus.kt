/*
 * A field is either Valid or an Error that carries the FieldValidationDetails that failed.
 */
package com.yandex.pay.inapps.base.core.models.contacts

import app.contact.FieldValidationDetails

internal sealed interface FieldValidationStatus {
    object Valid : FieldValidationStatus

    data class Error(val failedValidation: FieldValidationDetails) : FieldValidationStatus
}
