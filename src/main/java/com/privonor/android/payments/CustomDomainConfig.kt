/*
 * Maps each pay-station version to optional domain overrides. In the Builder, a later entry for
 * the same version replaces an earlier one, and build freezes a copy of the map.
 */
package com.privonor.android.payments

/**
 * Domain overrides per pay-station version.
 */
class CustomDomainConfig private constructor(
    private val configs: Map<XPayments.PayStationVersion, PayStationDomainConfig>
) {
    fun getDomainConfig(version: XPayments.PayStationVersion): PayStationDomainConfig? = configs[version]

    class Builder {
        private val configs = mutableMapOf<XPayments.PayStationVersion, PayStationDomainConfig>()

        fun setDomainConfig(version: XPayments.PayStationVersion, config: PayStationDomainConfig) =
            apply { configs[version] = config }

        /**
         * toMap copies the map, so later builder calls leave an already built config unchanged.
         */
        fun build() = CustomDomainConfig(configs.toMap())
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
