package ru.rustore.sdk.pay.internal

/**
 * **Purpose:** Mapping loyalty data source info into loyalty config.
 *
 * @param dataSource Data source of loyalty config.
 * @param mapper Loyalty config mapper.
 */
internal class LoyaltyConfigMapper(
    private val dataSource: LoyaltyConfigDataSource,
    private val mapper: LoyaltyMapper
) {
    /**
     * **Purpose:** Load loyalty config from data source.
     * @return Instance of [LoyaltyConfig].
     */
    fun loadLoyaltyConfig(): LoyaltyConfig {
        // Any session that is not Ready, including none yet, yields an empty config.
        val sessionConfig = when (val currentSession = dataSource.sessionStore.sessionHolder.session.get()) {
            is Session.Initial -> emptyMap()
            is Session.Failed -> emptyMap()
            is Session.Ready -> currentSession.config
            null -> emptyMap()
        }

        // toBoolean is true only for "true", ignoring case. A missing key or any other value gives
        // false.
        return LoyaltyConfig(sessionConfig["featureLoyaltyEnabled"].toBoolean())
    }
}
