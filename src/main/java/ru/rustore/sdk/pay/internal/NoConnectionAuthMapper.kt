package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.UserAuthorizationStatus

// A missing connection is reported as an unauthorized user; any other error is rethrown.
internal object NoConnectionAuthMapper : (Throwable) -> UserAuthorizationStatus {
    override fun invoke(error: Throwable): UserAuthorizationStatus =
        when {
            error !is RuStorePaymentException.RuStorePaymentNetworkException -> throw error
            // Only the exact "NO_CONNECTION" code becomes UNAUTHORIZED; other network codes are
            // rethrown.
            error.code == "NO_CONNECTION" -> UserAuthorizationStatus.UNAUTHORIZED
            else -> throw error
        }
}
