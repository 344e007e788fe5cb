/*
 * Keeps one process-wide ServiceLocator, set by register and read by getInstance. The locator
 * builds the install identifier client lazily from a controller that holds the context, a data
 * source over a private SharedPreferences file, and a mapper. Because getInstance throws until
 * register has run, registration has to happen before any client is asked for.
 */
package ru.rustore.sdk.install.identifier.internal.di

import android.content.Context
import ru.rustore.sdk.install.identifier.InstallIdentifierClient
import ru.rustore.sdk.install.identifier.internal.InstallIdentifierController
import ru.rustore.sdk.install.identifier.internal.data.LocalInstallIdentifierDataSource
import ru.rustore.sdk.install.identifier.internal.data.LocalInstallIdentifierMapper
import ru.rustore.sdk.install.identifier.model.InstallIdentifierException

/**
 * Builds the client's parts from the application context. The shared instance is made from the
 * context that [InstallIdentifierInitProvider] registers when the app starts.
 */
internal class ServiceLocator private constructor(context: Context) {
    /**
     * Built on the first call to getInstanceIdentifierClient, so the preferences file is opened
     * only then; every later call returns the same client.
     */
    private val client: InstallIdentifierClient by lazy {
        InstallIdentifierClient(
            InstallIdentifierController(
                context = context,
                dataSource = LocalInstallIdentifierDataSource(
                    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                ),
                mapper = LocalInstallIdentifierMapper(),
            )
        )
    }

    fun getInstallIdentifierClient(): InstallIdentifierClient = client

    class ServiceLocatorInstanceFactory {
        /**
         * Takes the application context so the locator does not hold an Activity, and falls back
         * to the given context when that is null.
         */
        fun create(context: Context): ServiceLocator = ServiceLocator(context.applicationContext ?: context)
    }

    companion object {
        private const val PREFERENCES_NAME = "ru.rustore.sdk.install.identifier"

        @Volatile
        private var instance: ServiceLocator? = null

        fun register(context: Context) {
            // Only the first registered context is kept; later calls leave the existing instance
            // as it is.
            if (instance == null) instance = ServiceLocatorInstanceFactory().create(context)
        }

        @Throws(InstallIdentifierException.ClientNotCreated::class)
        fun getInstance(): ServiceLocator = instance ?: throw InstallIdentifierException.ClientNotCreated()
    }
}
