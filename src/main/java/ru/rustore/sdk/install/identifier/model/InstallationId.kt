package ru.rustore.sdk.install.identifier.model

/**
 * The local identifier of this installation of the app.
 */
@JvmInline
public value class InstallationId(public val value: String)
