package app.di.dispatchers

import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.base.core.models.contacts.ContactData
import com.yandex.pay.inapps.base.core.models.contacts.FieldValidationStatus
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

/**
 * Runs the phone and email validators on the default dispatcher.
 */
internal class ContactValidationUseCase(
    dispatchers: CoroutineDispatchers,
    private val validatePhoneUseCase: PhoneValidationUseCase,
    private val validateEmailUseCase: EmailValidationUseCase
) : DispatchedUseCase<ContactData, FieldValidationStatus>(dispatchers.default) {

    // The phone is checked first; the e-mail only when the phone passes.
    override suspend fun doExecute(params: ContactData): FieldValidationStatus {
        val phone = validatePhoneUseCase.execute(params)
        return if (phone is FieldValidationStatus.Error) phone else validateEmailUseCase.execute(params)
    }
}
