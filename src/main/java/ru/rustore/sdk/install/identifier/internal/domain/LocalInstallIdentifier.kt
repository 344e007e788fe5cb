package ru.rustore.sdk.install.identifier.internal.domain

/**
 * The stored identifier with the app version and install time it was made for.
 */
internal data class LocalInstallIdentifier(
    val installationId: String,
    val versionCode: VersionCode,
    val installationDate: Long,
)

@JvmInline
internal value class VersionCode(val value: Long)
