/*
 * Wraps a loaded rewarded-offers ad object and exposes a static load entry point and a show
 * method. load builds an internal load configuration tagged with the rewarded-offers ad type and a
 * fresh object id, hands it to the SDK implementation on the registry's load scope, and reports
 * failures through the caller's listener. Each instance watches its ad object's state from
 * construction and fires the expired listener at most once. show runs on the show scope: it
 * records the show configuration on the shared ad object, attaches the effective activity weakly,
 * and translates SDK show callbacks into public listener events and error codes.
 */
package com.unity3d.ads

import android.content.Context
import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.AdObjectState
import com.unity3d.ads.core.data.model.Listeners
import com.unity3d.ads.core.data.model.LoadAdType
import com.unity3d.ads.core.data.model.LoadConfigurationInternal
import com.unity3d.ads.core.data.model.ShowConfigurationInternal
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.InternalLoadListener
import com.unity3d.ads.core.domain.SafeCallbackInvoke
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.extensions.toUUID
import com.unity3d.services.UnityAdsSDK
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.core.di.ServiceKey
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.misc.Utilities
import gatewayprotocol.v1.ErrorOuterClass.PublicErrorCode
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

/**
 * The constructor is internal, so instances come only from SDK code; show writes to adObject, so
 * every wrapper around the same ad object sees those writes.
 */
class RewardedOffersAd internal constructor(
    internal val adObject: AdObject,
    private val safeCallbackInvoke: SafeCallbackInvoke
) {
    /**
     * The expiry watcher reads this property only when expiry happens, so a listener assigned
     * after construction still fires if the ad has not yet expired.
     */
    var onAdExpired: AdExpiredListener<RewardedOffersAd>? = null
        set(value) {
            field = value
        }

    companion object {
        @JvmStatic
        fun load(configuration: LoadConfiguration, listener: LoadListener<RewardedOffersAd>) {
            // The scope is looked up by the key "load_scope"; load returns at once and all results
            // reach the listener asynchronously.
            val loadScope = ServiceProvider.getRegistry()
                .resolveService<CoroutineScope>(ServiceKey("load_scope", CoroutineScope::class))

            loadScope.launch {
                try {
                    // Markup, show configuration and player server id stay null for this ad type;
                    // only placement id and a map copy of the extras are carried over.
                    val internalLoadConfig = LoadConfigurationInternal(
                        placementId = configuration.placementId,
                        adMarkupString = null,
                        showConfiguration = null,
                        playerServerId = null,
                        extras = configuration.extras.toMap(),
                        adType = LoadAdType.REWARDED_OFFERS
                    )

                    // A new random UUID per call means two loads of the same placement get
                    // distinct object ids.
                    val objectId = UUID.randomUUID()

                    val loadOptions = UnityAdsLoadOptions().apply {
                        this.objectId = objectId.toString()
                        loadConfiguration = internalLoadConfig
                    }

                    UnityAdsImplementation.getInstance().load(
                        configuration.placementId,
                        loadOptions,
                        object : InternalLoadListener {
                            override fun onAdLoaded(adObject: AdObject) {
                            }

                            // SDK load failures are passed through unchanged, paired with a null
                            // ad.
                            override fun onAdLoadFail(error: UnityAdsError) {
                                listener.onAdLoaded(null, error)
                            }
                        }
                    )
                } catch (e: Throwable) {
                    // Any throwable from building the configuration or starting the load becomes
                    // an init-unknown error; if e.message is null, the interpolated text ends in
                    // "null".
                    Utilities.wrapCustomerListener {
                        listener.onAdLoaded(
                            null,
                            UnityAdsError(
                                PublicErrorCode.PUBLIC_ERROR_CODE_INIT_UNKNOWN.number,
                                "Unity Ads SDK load failed due to unexpected error: ${e.message}"
                            )
                        )
                    }
                }
            }
        }
    }

    init {
        // Notify the expired listener once the ad object reaches the expired state
        adObject.adPlayer?.scope?.launch {
            // Only EXPIRED states pass the filter, and take(1) ends collection after the first
            // one. If adPlayer or its scope is null, no watcher starts and onAdExpired is never
            // called for this instance.
            adObject.state
                .filter { AdObjectState.EXPIRED == it }
                .take(1)
                .collect {
                    safeCallbackInvoke.invoke {
                        onAdExpired?.onAdExpired(this@RewardedOffersAd)
                    }
                }
        }
    }

    /**
     * Context, configuration and listener may all be null; the work runs on the show scope, so
     * this returns before the ad starts.
     */
    fun show(
        context: Context?,
        configuration: ShowConfiguration? = null,
        listener: RewardedOffersShowListener? = null
    ) {
        val showScope = ServiceProvider.getRegistry()
            .resolveService<CoroutineScope>(ServiceKey("show_scope", CoroutineScope::class))
        showScope.launch {
            // The custom reward string travels as playerServerId; a null configuration yields a
            // null id and empty extras.
            val showConfigurationInternal = ShowConfigurationInternal(
                playerServerId = configuration?.customRewardString,
                extras = configuration?.extras ?: emptyMap()
            )

            val showOptions = UnityAdsShowOptions().apply {
                // The show object id comes from the ad object's opportunityId, tying this show to
                // the loaded ad rather than to a new id.
                objectId = adObject.opportunityId.toUUID().toString()
                this.showConfiguration = showConfigurationInternal
            }

            // These are stored on the shared ad object before the SDK show call; a null
            // configuration clears both fields.
            adObject.showConfiguration = configuration
            adObject.playerServerId = configuration?.customRewardString

            // Resolve the activity the ad is shown in
            val unityAdsCurrentActivityDataSource = ServiceProvider.getRegistry()
                .resolveService<CurrentActivityDataSource>(ServiceKey(instanceClass = CurrentActivityDataSource::class))
            val sendDiagnosticEvent = ServiceProvider.getRegistry()
                .resolveService<SendDiagnosticEvent>(ServiceKey(instanceClass = SendDiagnosticEvent::class))
            val sessionRepository = ServiceProvider.getRegistry()
                .resolveService<SessionRepository>(ServiceKey(instanceClass = SessionRepository::class))

            // The current activity from the data source is resolved separately from the passed
            // context, and both go to commitExtras and resolveEffectiveActivity.
            val activity = unityAdsCurrentActivityDataSource.getCurrentActivity()
            commitExtras(context, activity, configuration)
            // The activity is held weakly so the ad object does not keep it alive; a null result
            // leaves the field null instead of wrapping null.
            adObject.activity =
                resolveEffectiveActivity(context, activity, adObject, sendDiagnosticEvent, sessionRepository)
                    ?.let { WeakReference(it) }

            UnityAdsSDK().show(
                adObject.placementId,
                showOptions,
                object : Listeners {
                    // The SDK's placementId argument is ignored; every callback reports this
                    // wrapper instance instead.
                    override fun onStart(placementId: String) {
                        listener?.onStarted(this@RewardedOffersAd)
                    }

                    override fun onClick(placementId: String) {
                        listener?.onClicked(this@RewardedOffersAd)
                    }
                    // Leave-application and reward events are not forwarded to the public
                    // listener.
                    override fun onLeftApplication(placementId: String) {}

                    override fun onRewarded(placementId: String) {}

                    override fun onComplete(
                        placementId: String,
                        state: UnityAds.UnityAdsShowCompletionState
                    ) {
                        // The when covers both completion states, mapping COMPLETED to COMPLETED
                        // and SKIPPED to SKIPPED.
                        listener?.onCompleted(
                            this@RewardedOffersAd,
                            when (state) {
                                UnityAds.UnityAdsShowCompletionState.COMPLETED -> {
                                    ShowFinishState.COMPLETED
                                }

                                UnityAds.UnityAdsShowCompletionState.SKIPPED -> {
                                    ShowFinishState.SKIPPED
                                }
                            }
                        )
                    }

                    override fun onError(
                        placementId: String,
                        error: UnityAds.UnityAdsShowError,
                        message: String
                    ) {
                        // Only timeout, expired and already-showing get specific codes; every
                        // other show error falls to the internal code. For example, TIMEOUT
                        // reports PUBLIC_ERROR_CODE_TIMEOUT's number.
                        val publicErrorCode = when (error) {
                            UnityAds.UnityAdsShowError.TIMEOUT -> {
                                PublicErrorCode.PUBLIC_ERROR_CODE_TIMEOUT
                            }

                            UnityAds.UnityAdsShowError.EXPIRED -> {
                                PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_EXPIRED
                            }

                            UnityAds.UnityAdsShowError.ALREADY_SHOWING -> {
                                PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_ALREADY_SHOWN
                            }

                            else -> {
                                PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_INTERNAL
                            }
                        }
                        // The SDK's message argument is dropped; the reported text comes from
                        // getShowErrorMsg for the mapped code.
                        listener?.onFailed(
                            this@RewardedOffersAd,
                            UnityAdsError(
                                publicErrorCode.number,
                                getShowErrorMsg(publicErrorCode)
                            )
                        )
                    }
                }
            )
        }
    }
}
