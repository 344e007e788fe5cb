/*
 * Reports which optional libraries are on the class path by checking one class name per
 * capability. invoke walks PROBES in order and keeps a capability only when the injected predicate
 * finds its class. By default that predicate looks the class up without initializing it.
 */
package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities

class ClassPresenceCapabilitiesChecker(
    private val isClassPresent: (String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {

    /**
     * The result keeps PROBES order and may be empty. For example, if only okhttp3.OkHttpClient
     * resolves, the result is just CAPABILITY_OKHTTP3.
     */
    override fun invoke(): List<QuickCapabilities.Android.Capability> =
        PROBES.mapNotNull { (capability, className) ->
           capability.takeIf { isClassPresent(className) }
        }

    companion object {
        /**
         * Each pair maps one capability to the one class whose presence signals it, so adding a
         * probe only needs a new entry here.
         */
        val PROBES: List<Pair<QuickCapabilities.Android.Capability, String>> = listOf(
            QuickCapabilities.Android.Capability.CAPABILITY_CRONET to "org.chromium.net.CronetEngine",
            QuickCapabilities.Android.Capability.CAPABILITY_CRONET_FALLBACK_PROVIDER to "org.chromium.net.impl.JavaCronetProvider",
            QuickCapabilities.Android.Capability.CAPABILITY_OKHTTP3 to "okhttp3.OkHttpClient",
            QuickCapabilities.Android.Capability.CAPABILITY_PLAY_SERVICES_BASE to "com.google.android.gms.common.GoogleApiAvailability",
            QuickCapabilities.Android.Capability.CAPABILITY_OMID to "com.iab.omid.library.unity3d.Omid",
            QuickCapabilities.Android.Capability.CAPABILITY_INSTALL_REFERRER to "com.android.installreferrer.api.InstallReferrerClient",
            QuickCapabilities.Android.Capability.CAPABILITY_APP_SET_ID to "com.google.android.gms.appset.AppSet",
            QuickCapabilities.Android.Capability.CAPABILITY_FIREBASE_INSTALLATIONS to "com.google.firebase.installations.FirebaseInstallations",
            QuickCapabilities.Android.Capability.CAPABILITY_BILLING_CLIENT to "com.android.billingclient.api.BillingClient",
            QuickCapabilities.Android.Capability.CAPABILITY_AD_QUALITY to "com.ironsource.adqualitysdk.sdk.IronSourceAdQuality",
        )
    }
}
