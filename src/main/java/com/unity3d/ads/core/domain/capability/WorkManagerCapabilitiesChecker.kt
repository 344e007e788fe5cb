/*
 * Reports WorkManager-related capabilities. Two come from class lookups, and one comes from asking
 * the package manager whether the app's own package declares the startup provider. The checks are
 * independent, so any subset of the three may come back, always in this fixed order.
 */
package com.unity3d.ads.core.domain.capability

import android.content.ComponentName
import android.content.Context
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities

/**
 * Probes the WorkManager capabilities of the host app:
 *
 * - [QuickCapabilities.Android.Capability.CAPABILITY_WORK_MANAGER] ---
 *   `androidx.work.WorkManager` present.
 * - [QuickCapabilities.Android.Capability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL] ---
 *   `androidx.work.impl.WorkDatabase_Impl` present.
 * - [QuickCapabilities.Android.Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER] --- the app
 *   registers `androidx.startup.InitializationProvider`.
 */
class WorkManagerCapabilitiesChecker(
    private val context: Context,
    private val isClassPresent: (String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {

    /**
     * Tests can replace the class predicate to fake presence, but the provider check always uses
     * the real context.
     */
    override fun invoke(): List<QuickCapabilities.Android.Capability> = buildList {
        if (isClassPresent(WORK_MANAGER)) add(QuickCapabilities.Android.Capability.CAPABILITY_WORK_MANAGER)
        if (isClassPresent(WORK_DATABASE_IMPL)) add(QuickCapabilities.Android.Capability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL)
        if (isStartupProviderRegistered()) add(QuickCapabilities.Android.Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER)
    }

    /**
     * getProviderInfo throws NameNotFoundException when the component is not declared; runCatching
     * turns that, or any other throwable, into false.
     */
    private fun isStartupProviderRegistered(): Boolean = runCatching {
        context.packageManager.getProviderInfo(
            ComponentName(context.packageName, STARTUP_PROVIDER_CLASS),
            NO_MATCH_FLAGS,
        )
    }.isSuccess

    companion object {
        const val WORK_MANAGER = "androidx.work.WorkManager"
        const val WORK_DATABASE_IMPL = "androidx.work.impl.WorkDatabase_Impl"
        const val STARTUP_PROVIDER_CLASS = "androidx.startup.InitializationProvider"

        /**
         * Zero passes no flags to getProviderInfo, so only the basic provider info is requested.
         */
        private const val NO_MATCH_FLAGS = 0
    }
}
