package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities
import gatewayprotocol.v1.QuickCapabilitiesKt

/**
 * Assembles quick capabilities from a list of [CapabilitiesChecker]s.
 */
class AndroidGatherQuickCapabilities(
    private val checkers: List<CapabilitiesChecker>,
) : GatherQuickCapabilities {
    // Built once on first use and reused.
    private val capabilities: QuickCapabilities.Android by lazy {
        // The checkers run only once. Classes or providers that appear later are not reflected.
        QuickCapabilitiesKt.android {
            // distinct() drops a capability reported by more than one checker and keeps its first
            // position, so the order follows the checker list.
            capabilities.addAll(checkers.flatMap { checker -> checker.invoke() }.distinct())
        }
    }

    override fun invoke(): QuickCapabilities.Android = capabilities
}
