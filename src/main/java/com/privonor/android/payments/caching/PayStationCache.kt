package com.privonor.android.payments.caching

import android.content.Context
import com.privonor.android.payments.ui.ActivityType
import com.privonor.android.payments.ui.utils.BrowserUtils
import com.privonor.android.payments.ui.utils.CustomTabsHelper

/**
 * Keeps a warm Custom Tabs session with the chosen browser for the whole process, so the pay
 * station (and other pages opened the same way) open fast.
 */
class PayStationCache private constructor(context: Context) {
    @Volatile
    private var cachedSession: CustomTabsHelper.CustomTabsSessionHolder? = null

    init {
        BrowserUtils.findProvider(context, ActivityType.CUSTOM_TABS)?.let { provider ->
            CustomTabsHelper.bind(context, provider) { cachedSession = it }
        }
    }

    /**
     * The session once the browser has connected; null before that or when no browser offers one.
     */
    fun getCachedSession(): CustomTabsHelper.CustomTabsSessionHolder? = cachedSession

    companion object {
        @Volatile
        private var instance: PayStationCache? = null

        fun getInstance(context: Context): PayStationCache =
            instance ?: synchronized(this) {
                instance ?: PayStationCache(context.applicationContext).also { instance = it }
            }
    }
}
