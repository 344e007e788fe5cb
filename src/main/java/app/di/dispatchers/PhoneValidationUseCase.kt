/*
 * Checks a contact value as a phone number on the default dispatcher and returns Valid or an Error
 * tagged with the PHONE field. One boolean decides pass or fail, and a second emptiness check
 * picks the error state.
 */
package app.di.dispatchers

import android.telephony.PhoneNumberUtils
import app.contact.ContactType
import app.contact.FieldState
import app.contact.FieldValidationDetails
import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.base.core.models.contacts.ContactData
import com.yandex.pay.inapps.base.core.models.contacts.FieldValidationStatus
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

internal class PhoneValidationUseCase(
    dispatchers: CoroutineDispatchers,
) : DispatchedUseCase<ContactData, FieldValidationStatus>(dispatchers.default) {

    override suspend fun doExecute(params: ContactData) = params.value.validatePhone()

    private fun String?.validatePhone(): FieldValidationStatus {
        // Numbers not in global format are accepted when they hold 11 or 12 digits
        val isValid = when {
            // Null or empty text fails at once. For example, "8 999 123 45 67" holds 11 digits
            // once the spaces are dropped, so it passes even if isGlobalPhoneNumber rejects it.
            isNullOrEmpty() -> false
            else -> PhoneNumberUtils.isGlobalPhoneNumber(this) || filter { it.isDigit() }.length in 11..12
        }

        return if (isValid) {
            FieldValidationStatus.Valid
        } else {
            FieldValidationStatus.Error(
                FieldValidationDetails(
                    field = ContactType.PHONE,
                    error = if (isNullOrEmpty()) {
                        FieldState.EMPTY
                    } else {
                        FieldState.INVALID
                    }
                )
            )
        }
    }
}
