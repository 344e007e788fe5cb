/*
 * Serializes a LocalInstallIdentifier to a JSON string and parses it back using the three keys
 * below. mapToModel reads exactly the fields mapToDto writes, and returns null on malformed input
 * rather than throwing.
 */
package ru.rustore.sdk.install.identifier.internal.data

import org.json.JSONObject
import ru.rustore.sdk.install.identifier.internal.domain.LocalInstallIdentifier
import ru.rustore.sdk.install.identifier.internal.domain.VersionCode

internal class LocalInstallIdentifierMapper {
    fun mapToDto(model: LocalInstallIdentifier): String =
        JSONObject()
            .apply {
                put(INSTALLATION_ID_KEY, model.installationId)
                // Only the wrapped number is stored; mapToModel rebuilds the VersionCode from it.
                put(VERSION_CODE_KEY, model.versionCode.value)
                put(INSTALLATION_DATE_KEY, model.installationDate)
            }.toString()

    fun mapToModel(data: String): LocalInstallIdentifier? {
        // runCatching turns invalid JSON, a missing key or a non-numeric version or date into
        // null.
        return runCatching {
            val jsonObject = JSONObject(data)
            LocalInstallIdentifier(
                installationId = jsonObject.getString(INSTALLATION_ID_KEY),
                versionCode = VersionCode(jsonObject.getLong(VERSION_CODE_KEY)),
                installationDate = jsonObject.getLong(INSTALLATION_DATE_KEY)
            )
        }.getOrNull()
    }

    private companion object {
        const val INSTALLATION_ID_KEY = "installationId"
        const val VERSION_CODE_KEY = "versionCode"
        const val INSTALLATION_DATE_KEY = "installationDate"
    }
}
