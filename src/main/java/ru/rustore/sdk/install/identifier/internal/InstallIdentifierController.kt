package ru.rustore.sdk.install.identifier.internal

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import ru.rustore.sdk.install.identifier.internal.data.LocalInstallIdentifierDataSource
import ru.rustore.sdk.install.identifier.internal.data.LocalInstallIdentifierMapper
import ru.rustore.sdk.install.identifier.internal.domain.LocalInstallIdentifier
import ru.rustore.sdk.install.identifier.internal.domain.VersionCode
import ru.rustore.sdk.install.identifier.model.InstallationId
import java.util.UUID

/**
 * Keeps one identifier per installation: it is made on first use, kept across app updates (the
 * stored version code follows the app) and made anew when the package was installed again, that
 * is when its first-install time differs from the stored installation date.
 */
internal class InstallIdentifierController(
    private val context: Context,
    private val dataSource: LocalInstallIdentifierDataSource,
    private val mapper: LocalInstallIdentifierMapper,
) {
    @Synchronized
    fun getInstallationId(): InstallationId? = runCatching {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionCode = VersionCode(PackageInfoCompat.getLongVersionCode(packageInfo))
        val installationDate = packageInfo.firstInstallTime
        val stored = dataSource.get()?.let(mapper::mapToModel)
        val current = when {
            stored == null || stored.installationDate != installationDate ->
                LocalInstallIdentifier(UUID.randomUUID().toString(), versionCode, installationDate)
            stored.versionCode != versionCode -> stored.copy(versionCode = versionCode)
            else -> stored
        }
        if (current != stored) dataSource.set(mapper.mapToDto(current))
        InstallationId(current.installationId)
    }.getOrNull()
}
