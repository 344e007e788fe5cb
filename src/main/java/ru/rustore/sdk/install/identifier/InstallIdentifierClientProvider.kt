/*
 * Creates a client for the given application context: each provide call builds a new
 * ServiceLocator through its factory and takes the client from it.
 */
package ru.rustore.sdk.install.identifier

import android.content.Context
import ru.rustore.sdk.install.identifier.internal.di.ServiceLocator

public class InstallIdentifierClientProvider {
    public fun provide(applicationContext: Context): InstallIdentifierClient {
        return ServiceLocator
            .ServiceLocatorInstanceFactory()
            .create(applicationContext)
            .getInstallIdentifierClient()
    }
}
