package analytics

import app.text.MetricaEvent

/** The event is about finishing RemoteConfig synchronization*/
data class ConfigSynced(
    private val isSuccess: Boolean,
    private val syncTimeMs: Long,
    override val name: String = "remote_config_synced_state",
    val description: String = "Синхронизация RemoteConfig завершилась",
    override val additionalParams: Map<String, String> = mapOf(
        "is_success" to "$isSuccess",
        "sync_time_ms" to "$syncTimeMs"
    ),
) : MetricaEvent()
