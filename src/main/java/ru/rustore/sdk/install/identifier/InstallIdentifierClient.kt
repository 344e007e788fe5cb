package ru.rustore.sdk.install.identifier

import ru.rustore.sdk.install.identifier.internal.InstallIdentifierController
import ru.rustore.sdk.install.identifier.internal.di.ServiceLocator
import ru.rustore.sdk.install.identifier.model.InstallIdentifierException
import ru.rustore.sdk.install.identifier.model.InstallationId

/**
 * Класс предоставляет доступ к инструментам для работы с идентификатором установки приложения
 */
public class InstallIdentifierClient internal constructor(
    private val controller: InstallIdentifierController
) {
    /**
     * Метод возвращает локальный идентификатор установки
     */
    public val installationId: InstallationId?
        get() = controller.getInstallationId()

    /**
     * getInstance takes no Context and reads from the shared ServiceLocator instance. It throws
     * ClientNotCreated when the client cannot be created. InstallIdentifierClientProvider instead
     * builds the client from a supplied Context.
     */
    public companion object {
        /**
         * Метод для получения экземпляра класса [InstallIdentifierClient]
         *
         * @return Если клиент для работы с идентификатором успешно создан, то возвращается его экземпляр,
         * иначе генерируется исключение [InstallIdentifierException.ClientNotCreated]
         */
        @Throws(InstallIdentifierException.ClientNotCreated::class)
        public fun getInstance(): InstallIdentifierClient =
            ServiceLocator.getInstance().getInstallIdentifierClient()
    }
}
