/*
 * Nullable feature switches, grouped into RemoteConfigData with the other sections.
 */
package remoteconfig

data class FeatureTogglesData(
	val isUserSbpTokensEnabled: Boolean?,
	val isSplitDiscountEnabled: Boolean?,
	val isTrialToggleFeatureEnabled: Boolean?,
	val isCashbackV2FeatureEnabled: Boolean?,
)
