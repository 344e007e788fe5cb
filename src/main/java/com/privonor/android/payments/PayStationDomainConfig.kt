package com.privonor.android.payments

/**
 * Hosts to open the pay station on instead of the default ones; a null host keeps the default.
 */
class PayStationDomainConfig private constructor(
    val productionDomain: String?,
    val sandboxDomain: String?
) {
    class Builder {
        private var productionDomain: String? = null
        private var sandboxDomain: String? = null

        fun setProductionDomain(domain: String?) = apply { productionDomain = domain }

        fun setSandboxDomain(domain: String?) = apply { sandboxDomain = domain }

        fun build() = PayStationDomainConfig(productionDomain, sandboxDomain)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
