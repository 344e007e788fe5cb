/*
 * Aggregates four config sections; sections are non-null, their fields nullable.
 */
package remoteconfig

data class RemoteConfigData(
	val webViewPaymentData: WebViewPaymentData,
	val featureTogglesData: FeatureTogglesData,
	val bannerData: BannerData,
	val retriesData: RetriesData,
)
