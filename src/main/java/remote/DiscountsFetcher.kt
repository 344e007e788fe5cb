/*
 * Requests the bank list from YPayApi and converts the response DTO into a DiscountsResult.
 * performWork supplies the raw Result and transform maps a response. The sequencing of the two is
 * left to the ParameterizedBackendUseCase base, which receives the dispatchers.
 */
package remote

import javax.inject.Inject
import app.usecase.ParameterizedBackendUseCase
import banks.models.AvailableBankDto
import banks.models.AvailableBankResponseDto
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import banks.DiscountModels.DiscountItemModel
import banks.DiscountModels.TextCodec
import banks.DiscountModels.TypeCodec
import banks.DiscountModels.UrlCodec
import banks.DiscountsResult
import sbp.banks.SbpBanksRequest

/**
 * Fetches the bank list via [YPayApi] and maps the response into a [DiscountsResult].
 */
internal class DiscountsFetcher @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val payApi: YPayApi,
) : ParameterizedBackendUseCase<DiscountsResult, AvailableBankResponseDto>(dispatchers) {

    override suspend fun performWork(): Result<AvailableBankResponseDto> = payApi.fetchBankList(
        SbpBanksRequest()
    )

    override fun transform(response: AvailableBankResponseDto): DiscountsResult {
        // Keeps the order of banksList, one DiscountItemModel per bank; an empty list gives empty
        // items.
        val items = response.banksList.map { it.mapItem() }
        // Popular ids are only wrapped, not checked against the mapped banks.
        val popular = response.popularMemberIds.map { TextCodec(it) }
        return DiscountsResult(items, popular)
    }

    /**
     * Copies fields one to one: memberName becomes TextCodec, bankPackageName becomes TypeCodec
     * packageName, memberId becomes UrlCodec, and the rest pass through unwrapped.
     */
    private fun AvailableBankDto.mapItem() =
        DiscountItemModel(
            memberName = TextCodec(memberName),
            isTokenSubscribeSupported = isTokenSubscribeSupported,
            memberNameRus = memberNameRus,
            urlTemplate = urlTemplate,
            issuerBank = issuerBank,
            packageName = TypeCodec(bankPackageName),
            memberId = UrlCodec(memberId),
        )
}
