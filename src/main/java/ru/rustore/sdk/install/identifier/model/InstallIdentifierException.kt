/*
 * A sealed RuStoreException family for the install identifier client; its one case,
 * ClientNotCreated, reports a missing context.
 */
package ru.rustore.sdk.install.identifier.model

import ru.rustore.sdk.core.exception.RuStoreException

public sealed class InstallIdentifierException(message: String) : RuStoreException(message) {
    public class ClientNotCreated : InstallIdentifierException(
        "The install identifier client is not created: no application context was registered"
    )
}
