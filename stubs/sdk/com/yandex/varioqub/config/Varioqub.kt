// Stand-in for the remote-config client (com.yandex.varioqub, not served by any registry): only the
// members app/remoteconfig2 calls. No network: a fetch takes the values published to the stand-in
// (publish, from host or test code) as they are at that moment, and activateConfig makes the last
// fetched values the ones getValue reads. Client features are kept and sent nowhere.
package com.yandex.varioqub.config

import android.content.Context
import com.yandex.varioqub.analyticadapter.VarioqubConfigAdapter
import java.util.concurrent.ConcurrentHashMap

object Varioqub {
    private val published = ConcurrentHashMap<String, String>()
    private val clientFeatures = ConcurrentHashMap<String, String>()
    @Volatile private var fetched: Map<String, String>? = null
    @Volatile private var active: Map<String, String> = emptyMap()
    @Volatile private var settings: VarioqubSettings? = null

    @JvmStatic
    fun init(settings: VarioqubSettings, adapter: VarioqubConfigAdapter, context: Context) {
        this.settings = settings
    }

    @JvmStatic
    fun putClientFeature(key: String, value: String) {
        clientFeatures[key] = value
    }

    @JvmStatic
    fun clearClientFeatures() {
        clientFeatures.clear()
    }

    @JvmStatic
    fun fetchConfig(listener: OnFetchCompleteListener) {
        if (settings == null) {
            listener.onError("not initialised", FetchError.INTERNAL_ERROR)
            return
        }
        fetched = HashMap(published)
        listener.onSuccess()
    }

    @JvmStatic
    fun activateConfig() {
        fetched?.let { active = it }
    }

    @JvmStatic
    fun getValue(key: String): VarioqubValue? = active[key]?.let { VarioqubValue(it) }

    /** Sets the value the next fetch hands out for [key] (null removes it). */
    @JvmStatic
    fun publish(key: String, value: String?) {
        if (value == null) published.remove(key) else published[key] = value
    }
}

class VarioqubValue(val value: String?)
