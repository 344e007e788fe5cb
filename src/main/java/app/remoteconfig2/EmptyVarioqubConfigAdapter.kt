/*
 * A Varioqub analytics adapter that does nothing. It has an empty name and answers each identifier
 * request with an empty string. It drops config change, experiment and triggered test ID
 * notifications.
 */
package app.remoteconfig2

import com.yandex.varioqub.analyticadapter.AdapterIdentifiersCallback
import com.yandex.varioqub.analyticadapter.VarioqubConfigAdapter
import com.yandex.varioqub.analyticadapter.data.ConfigData

class EmptyVarioqubConfigAdapter : VarioqubConfigAdapter {

    override val adapterName: String
        get() = ""

    /**
     * The callback is answered at once with an empty ID, so the SDK gets a reply and is never left
     * waiting on this adapter.
     */
    override fun requestDeviceId(callback: AdapterIdentifiersCallback) {
        callback.onSuccess("")
    }

    override fun requestUserId(callback: AdapterIdentifiersCallback) {
        callback.onSuccess("")
    }

    override fun reportConfigChanged(configData: ConfigData) {}

    override fun setExperiments(experiments: String) {}

    override fun setTriggeredTestIds(triggeredTestIds: Set<String?>) {}
}
