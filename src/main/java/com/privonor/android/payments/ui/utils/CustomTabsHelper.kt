package com.privonor.android.payments.ui.utils

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

/**
 * Binds to a browser's Custom Tabs service ahead of time, so the pay station opens in a warm tab,
 * and turns the tab's navigation callbacks into [NavigationEvent]s.
 */
object CustomTabsHelper {
    /**
     * A session made on a bound service; it lives as long as the binding.
     */
    class CustomTabsSessionHolder(val packageName: String, val session: CustomTabsSession)

    /**
     * Custom Tabs callback that forwards the tab's page events to [NavigationEventManager].
     */
    val navigationCallback: CustomTabsCallback = object : CustomTabsCallback() {
        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
            val url = extras?.getString("url")
            when (navigationEvent) {
                NAVIGATION_STARTED -> NavigationEventManager.dispatch(NavigationEvent.LoadingStarted(url))
                NAVIGATION_FINISHED -> NavigationEventManager.dispatch(NavigationEvent.LoadingFinished(url))
                NAVIGATION_FAILED -> NavigationEventManager.dispatch(NavigationEvent.LoadingFailed(url))
                NAVIGATION_ABORTED -> NavigationEventManager.dispatch(NavigationEvent.LoadingAborted(url))
            }
        }
    }

    /**
     * Binds to the service of [packageName]; [onSession] gets the session once it is connected
     * (never, when the browser refuses the binding).
     */
    @JvmStatic
    fun bind(context: Context, packageName: String, onSession: (CustomTabsSessionHolder) -> Unit): Boolean {
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0L)
                client.newSession(navigationCallback)?.let { onSession(CustomTabsSessionHolder(packageName, it)) }
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        return try {
            CustomTabsClient.bindCustomTabsService(context.applicationContext, packageName, connection)
        } catch (e: SecurityException) {
            false
        }
    }
}
