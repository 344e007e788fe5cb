/*
 * Builds the SDK's return URL from the "scheme" entry in the app's manifest metadata.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url

internal class BackUrlProvider(
    private val dataSource: ManifestDataSource
) {
    fun provideBackUrl(): Url {
        // Missing metadata and a missing scheme entry both throw ApplicationSchemeWasNotProvided.
        val manifestMetadata = dataSource.manifestMetadata
            ?: throw RuStorePaymentException.ApplicationSchemeWasNotProvided()
        val scheme = manifestMetadata["scheme"]
            ?: throw RuStorePaymentException.ApplicationSchemeWasNotProvided()
        return Url("$scheme://rustore/sdkPay/back")
    }
}
