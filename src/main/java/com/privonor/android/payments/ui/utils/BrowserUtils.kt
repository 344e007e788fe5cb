package com.privonor.android.payments.ui.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.privonor.android.payments.ui.ActivityType

/**
 * Finds the browsers that can show the pay station in a Custom Tab or a trusted web activity and
 * picks one, honouring the app's blacklists and weights.
 */
object BrowserUtils {
    private const val ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService"
    private const val CATEGORY_TRUSTED_WEB_ACTIVITY = "androidx.browser.trusted.category.TrustedWebActivities"

    /**
     * No provider is blacklisted by this build itself; the lists stay for the app's switches.
     */
    private val embeddedBlacklistedProviders: Set<String> = emptySet()
    private val embeddedBlacklistedTWAProviders: Set<String> = emptySet()

    @Volatile private var userBlacklistedProviders: Set<String> = emptySet()
    @Volatile private var userBlacklistedTWAProviders: Set<String> = emptySet()
    @Volatile private var embeddedProviderBlacklistEnabled = true
    @Volatile private var embeddedTWAProviderBlacklistEnabled = true
    @Volatile private var userProviderWeights: Map<String, Float> = emptyMap()
    @Volatile private var userFallbackToFirstAvailableTWA = false

    @JvmStatic
    fun getEmbeddedBlacklistedProviders(): Set<String> = embeddedBlacklistedProviders

    @JvmStatic
    fun getEmbeddedBlacklistedTWAProviders(): Set<String> = embeddedBlacklistedTWAProviders

    @JvmStatic
    fun setUserBlacklistedProviders(providers: Set<String>?) {
        userBlacklistedProviders = providers.orEmpty().toSet()
    }

    @JvmStatic
    fun setUserBlacklistedTWAProviders(providers: Set<String>?) {
        userBlacklistedTWAProviders = providers.orEmpty().toSet()
    }

    @JvmStatic
    fun setEmbeddedProviderBlacklistEnabled(enabled: Boolean) {
        embeddedProviderBlacklistEnabled = enabled
    }

    @JvmStatic
    fun setEmbeddedTWAProviderBlacklistEnabled(enabled: Boolean) {
        embeddedTWAProviderBlacklistEnabled = enabled
    }

    @JvmStatic
    fun setUserProviderWeights(weights: Map<String, Float>?) {
        userProviderWeights = weights.orEmpty().toMap()
    }

    @JvmStatic
    fun setUserFallbackToFirstAvailableTWA(enabled: Boolean) {
        userFallbackToFirstAvailableTWA = enabled
    }

    /**
     * The type the pay station can really be shown in: the preferred one when a browser offers
     * it, else the next plainer one (trusted web activity, then Custom Tabs, then the web view).
     */
    @JvmStatic
    fun deduceActivityType(context: Context, preferred: ActivityType?): ActivityType {
        if (preferred == ActivityType.TRUSTED_WEB_ACTIVITY && findProvider(context, ActivityType.TRUSTED_WEB_ACTIVITY) != null) {
            return ActivityType.TRUSTED_WEB_ACTIVITY
        }
        if (preferred != ActivityType.WEB_VIEW && preferred != null && findProvider(context, ActivityType.CUSTOM_TABS) != null) {
            return ActivityType.CUSTOM_TABS
        }
        return ActivityType.WEB_VIEW
    }

    /**
     * The browser package to open a Custom Tab or trusted web activity in, or null when none fits.
     * Among the allowed ones the heaviest weight wins; unweighted ones count 1 and keep the
     * system's order. For a trusted web activity with no weighted provider, the first available
     * one is taken only when the app allows that fallback.
     */
    @JvmStatic
    fun findProvider(context: Context, type: ActivityType): String? {
        val twa = type == ActivityType.TRUSTED_WEB_ACTIVITY
        val blacklist = if (twa) {
            userBlacklistedTWAProviders + (if (embeddedTWAProviderBlacklistEnabled) embeddedBlacklistedTWAProviders else emptySet())
        } else {
            userBlacklistedProviders + (if (embeddedProviderBlacklistEnabled) embeddedBlacklistedProviders else emptySet())
        }
        val candidates = customTabsProviders(context, twa).filter { it !in blacklist }
        if (candidates.isEmpty()) {
            return null
        }
        val weights = userProviderWeights
        if (twa && candidates.none { it in weights }) {
            return if (userFallbackToFirstAvailableTWA) candidates.first() else defaultBrowser(context)?.takeIf { it in candidates }
        }
        return candidates.filter { (weights[it] ?: 1f) > 0f }.maxByOrNull { weights[it] ?: 1f }
    }

    private fun customTabsProviders(context: Context, twa: Boolean): List<String> {
        val pm = context.packageManager
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
        return pm.queryIntentActivities(viewIntent, PackageManager.MATCH_ALL)
            .map { it.activityInfo.packageName }
            .distinct()
            .filter { pkg ->
                val service = Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(pkg)
                if (twa) service.addCategory(CATEGORY_TRUSTED_WEB_ACTIVITY)
                pm.resolveService(service, 0) != null
            }
    }

    private fun defaultBrowser(context: Context): String? =
        context.packageManager
            .resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://")), PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName
}
