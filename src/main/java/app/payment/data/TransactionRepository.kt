package app.payment.data

import javax.inject.Inject
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionParams
import app.usecase.BackendUseCase
import app.results.BrowserData
import app.results.TransactionDetails
import request.StartTransactionRequest
import request.StartTransactionRequest2
import network.models.BillingContactDto
import network.models.BrowserDataDto
import network.models.CashbackSigIntDto
import network.models.MinusTrialsDto
import network.models.StartTransactionRequestDto
import network.models.StartTransactionResponseDto
import app.ids3.SbpTokenId

/**
 * The request type pairs the original params with the body so performRequest can choose the V1 or V2
 * endpoint. StartTransactionRequestDto alone does not carry that choice.
 */
internal class TransactionRepository @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : BackendUseCase<TransactionParams, Pair<TransactionParams, StartTransactionRequestDto>, StartTransactionResponseDto, TransactionDetails>(dispatchers) {

    private fun mapBrowserData(browserData: BrowserData): BrowserDataDto {
        return BrowserDataDto(
            screenWidth = browserData.screenWidth,
            screenHeight = browserData.screenHeight,
            windowWidth = browserData.windowWidth,
            windowHeight = browserData.windowHeight,
            timezone = browserData.timezone,
            screenColorDepth = browserData.screenColorDepth,
            language = browserData.language,
            javaEnabled = browserData.javaEnabled,
        )
    }

    /**
     * Both versions send the same body for the order. V1 calls finishTransaction on the v1 path,
     * and V2 calls startTransaction on the v2 path.
     */
    override suspend fun performRequest(request: Pair<TransactionParams, StartTransactionRequestDto>): Result<StartTransactionResponseDto> {
        val params = request.first
        return when (params) {
            is TransactionParams.TransactionParamsV1 -> api.finishTransaction(
                StartTransactionRequest(
                    oauthToken = params.oAuthToken.value,
                    requestDto = request.second,
                    orderId = params.orderId,
                ),
            )
            is TransactionParams.TransactionParamsV2 -> api.startTransaction(
                StartTransactionRequest2(
                    token = params.oAuthToken,
                    body = request.second,
                    orderId = params.orderId,
                ),
            )
        }
    }
    override fun prepare(params: TransactionParams): Pair<TransactionParams, StartTransactionRequestDto> {
        // sbpId and cardId depend on the subtype of params.id. Each stays null unless params.id is
        // its own subtype, so a card transaction sends no SBP token, and the reverse.
        val sbpId = (params.id as? TransactionParams.Id.Sbp)?.accountToken?.let { SbpTokenId(it) }
        // Optional inputs become null fields rather than empty objects.
        val minusTrialsIntent = params.minusTrials?.let { CashbackSigIntDto(MinusTrialsDto(it)) }
        val email = params.email?.let { BillingContactDto(it) }
        val cardId = (params.id as? TransactionParams.Id.Card)?.cardId
        val browserData = this.mapBrowserData(params.browserData)
        // A missing split constructor is sent as an empty string, never as null.
        val splitConstructor = params.splitConstructor ?: ""
        // challengeReturnPath is always an empty string in this request. Every other field comes
        // from params or the mapped values above.
        val transaction = StartTransactionRequestDto(
            cardId = cardId,
            sbpTokenId = sbpId,
            browserDataDto = browserData,
            challengeReturnPath = "",
            cashbackSigIntent = minusTrialsIntent,
            splitConstructor = splitConstructor,
            isCredlim = params.isCredlim,
            isPrepayment = params.isPrepayment,
            isIFrameless = params.isIframeless,
            creditLengthInMonths = params.financialOptionsLength,
            billingContact = email,
            isNewCardPayment = params.isNewCard,
            isAnonymousPayment = params.isAnonymous,
            paymentMethodType = params.paymentMethodType,
            displayedDiscounts = params.displayedDiscounts,
            withAgreement = params.isExtendedFlow,
        )
        // params is returned alongside the body so that performRequest can read the version and ids.
        return Pair(params, transaction)
    }
    /**
     * Only the transaction id is kept from the response.
     */
    override fun transform(response: StartTransactionResponseDto): TransactionDetails {
        return TransactionDetails(
            transactionId = response.transaction.transactionId,
        )
    }
}
