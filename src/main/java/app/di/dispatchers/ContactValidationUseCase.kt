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

    // The value passes as a phone or else as an e-mail; when neither, the e-mail's error is given.
    override suspend fun doExecute(params: ContactData): FieldValidationStatus {
        val phone = validatePhoneUseCase.execute(params)
        return if (phone is FieldValidationStatus.Valid) phone else validateEmailUseCase.execute(params)
    }
}
