/*
 * Returns the anonymous payment settings currently held by the session's settings repository, read
 * on each call.
 */
package ru.rustore.sdk.pay.internal

internal class ViewModelFactoryProvider(private val component: SessionManager) : () -> PaymentSettings.Anonymous {
    override operator fun invoke(): PaymentSettings.Anonymous {
        return component.settingsRepository.currentSettings.get()
    }
}
