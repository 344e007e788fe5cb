/*
 * Builds a BankLogo from a BankLogoDto by keeping only the light variant of its short logo and of
 * its circle logo.
 */
package app.converters

import javax.inject.Inject
import com.yandex.pay.inapps.core.mvi.usecases.converter.OneWayConverter
import network.models.BankLogoDto
import network.models.BankLogoItemDto
import sbp.token.BankLogo

internal class RangeConverter @Inject constructor() : OneWayConverter<BankLogoDto, BankLogo> {
    fun convert(from: BankLogoDto): BankLogo {
        return BankLogo(
            shortLogo = convertLogo(from.shortLogo),
            circleLogo = convertLogo(from.circleLogo),
        )
    }

    /**
     * A null logo item gives a null string instead of failing.
     */
    private fun convertLogo(from: BankLogoItemDto?): String? = from?.light
}
