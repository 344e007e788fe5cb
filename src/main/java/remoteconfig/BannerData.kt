/*
 * Optional banner values from remote config; any field may be null.
 */
package remoteconfig

import com.yandex.pay.inapps.core.finances.FinancialAmount

data class BannerData(
	val bannerTrialPeriod: Long?,
	val bannerPlusPrice: FinancialAmount?,
	val bannerBonusPoints: Long?,
	val bannerWithoutCardCashback: String?,
	val bannerOtherCashback: String?,
)
