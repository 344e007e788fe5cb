package form

import java.util.UUID

/**
 * The id of the payment form the user has open: created when the form opens, cleared when it
 * closes, and sent with requests and analytics events meanwhile.
 */
class FormIdHolder {
    @Volatile
    var formId: String? = null
        private set

    fun createFormId() {
        formId = UUID.randomUUID().toString()
    }

    fun clearFormId() {
        formId = null
    }
}
