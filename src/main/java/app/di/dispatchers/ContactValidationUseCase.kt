package app.di.dispatchers

import app.usecase.DispatcherHolderUseCase
import com.yandex.pay.inapps.base.core.models.contacts.ContactData
import com.yandex.pay.inapps.base.core.models.contacts.FieldValidationStatus
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

/**
 * Holds the phone and email validators and runs on the default dispatcher.
 */
internal class ContactValidationUseCase(
    dispatchers: CoroutineDispatchers,
    private val validatePhoneUseCase: PhoneValidationUseCase,
    private val validateEmailUseCase: EmailValidationUseCase
) : DispatcherHolderUseCase<ContactData, FieldValidationStatus>(dispatchers.default) {
}
