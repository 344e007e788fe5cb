/*
 * Checks a contact value as an e-mail address on the default dispatcher. doExecute passes the
 * value to validateEmail, which returns Valid or an Error tagged with the EMAIL field and a state.
 */
package app.di.dispatchers

import android.util.Patterns
import app.contact.ContactType
import app.contact.FieldState
import app.contact.FieldValidationDetails
import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.base.core.models.contacts.ContactData
import com.yandex.pay.inapps.base.core.models.contacts.FieldValidationStatus
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

internal class EmailValidationUseCase(
    dispatchers: CoroutineDispatchers,
) : DispatchedUseCase<ContactData, FieldValidationStatus>(dispatchers.default) {

    override suspend fun doExecute(params: ContactData) = params.value.validateEmail()

    private fun String?.validateEmail(): FieldValidationStatus {
        var error: FieldState? = null
        when {
            isNullOrEmpty() -> error = FieldState.EMPTY
            // This check runs only after the emptiness check, so a null or empty value is reported
            // as EMPTY, never as INVALID.
            !Patterns.EMAIL_ADDRESS.matcher(this).matches() -> error = FieldState.INVALID
        }

        // If an error state was set, it is wrapped with the EMAIL field; if none was set, the
        // result is Valid.
        return error?.run { FieldValidationStatus.Error(FieldValidationDetails(ContactType.EMAIL, this)) }
            ?: FieldValidationStatus.Valid
    }
}
