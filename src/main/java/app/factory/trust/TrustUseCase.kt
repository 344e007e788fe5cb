/*
 * Turns a card payment request into a card tokenization call and reduces the reply to a
 * tokenization result. The three BackendUseCase overrides each hand off to a protected open
 * method: prepare builds request parameters from the card and context, performRequest sends them
 * through TrustApi bindCard, and transform keeps only the tokenized fields.
 */
package app.factory.trust

import javax.inject.Inject
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.core.network.api.trust.TrustApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import payment.card2.CardPaymentUseCase
import tokenization.TokenizationRequestDto
import tokenization.TokenizationRequestParams
import tokenization.TokenizationResponseDto
import tokenization.TokenizeCardDataDto
import tokenization.TokenizeContextDto
import tokenization.TokenizeResult

internal class TrustUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val trustApi: TrustApi
) : BackendUseCase<CardPaymentUseCase.PaymentRequest, TokenizationRequestParams, TokenizationResponseDto, TokenizeResult>(
    dispatchers
) {

    /**
     * Passes the API's Result through without unwrapping it, so no error handling happens at this
     * level.
     */
    override suspend fun performRequest(params: TokenizationRequestParams): Result<TokenizationResponseDto> {
        return requestTrust(params)
    }

    override fun prepare(params: CardPaymentUseCase.PaymentRequest) = buildRequest(params)

    override fun transform(response: TokenizationResponseDto) = toResult(response)

    protected open suspend fun requestTrust(params: TokenizationRequestParams): Result<TokenizationResponseDto> {
        // The OAuth token is optional; when it is absent, null is passed to bindCard, while the
        // service token and DTO are always sent.
        return trustApi.bindCard(params.oAuthToken?.value, params.serviceToken, params.dto)
    }

    protected open fun buildRequest(params: CardPaymentUseCase.PaymentRequest): TokenizationRequestParams {
        // The method is fixed to card, and each card and context field is copied one to one, with
        // the CVV going into cardCvn.
        val request = TokenizationRequestDto(
            method = "card",
            cardData = TokenizeCardDataDto(
                cardPan = params.card.pan,
                cardExpirationYear = params.card.yearExpiration,
                cardExpirationMonth = params.card.monthExpiration,
                cardCvn = params.card.cvv
            ),
            context = TokenizeContextDto(
                uid = params.context.uid,
                loginId = params.context.loginId,
                operation = params.context.operation,
                operationId = params.context.operationId
            )
        )
        // The tokens travel beside the DTO rather than inside it, because requestTrust sends them
        // as separate bindCard arguments.
        return TokenizationRequestParams(
            oAuthToken = params.oAuthToken,
            serviceToken = params.serviceToken,
            dto = request
        )
    }

    protected open fun toResult(response: TokenizationResponseDto): TokenizeResult {
        // Only pmd and psd are read from the nested tokenizeResult.
        return TokenizeResult(
            pmd = response.tokenizeResult.pmd,
            psd = response.tokenizeResult.psd
        )
    }
}
