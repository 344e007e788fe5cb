/*
 * Fetches an order by payment URL from the backend and converts the response into the domain
 * Order. prepare builds the request DTO from the prepayment request, performRequest sends it
 * through the api, and transform maps the response DTO. transform hands cart, currency, metadata
 * and required fields to the injected converters and builds the other fields inline. The three
 * overrides fill in the hooks of BackendUseCase, which receives the dispatchers.
 */
package app.order.data

import app.converters.CartConverter
import app.converters.CurrencyConverter
import app.converters.MetadataConverter
import app.converters.PaymentOptionsConverter
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.base.api.OrderId
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import request.GetOrderByUrlRequest
import network.models.GetOrderByUrlQueryParamsDto
import network.models.GetOrderByUrlRequestDto
import network.models.GetOrderByUrlResponseDto
import discount.Discounts
import payment.PaymentItem
import v4.Order
import v4.PrepaymentRequest
import merchant.MerchantInfo

internal class OrderSessionDataSource(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val cartConverter: CartConverter,
    private val metadataConverter: MetadataConverter,
    private val orderRequiredFieldsConverter: PaymentOptionsConverter,
    private val currencyCodeConverter: CurrencyConverter
) : BackendUseCase<PrepaymentRequest, GetOrderByUrlRequestDto, GetOrderByUrlResponseDto, Order>(dispatchers) {

    /**
     * Wraps the params in GetOrderByUrlRequest and returns the Result of api.removeCard unchanged.
     * Failures are not handled here.
     */
    override suspend fun performRequest(params: GetOrderByUrlRequestDto): Result<GetOrderByUrlResponseDto> =
        api.removeCard(GetOrderByUrlRequest(params))

    override fun transform(response: GetOrderByUrlResponseDto): Order {
        val order = response.order
        // paymentMethodRules lists the available methods and those open to anonymous users.
        // Unknown names are dropped and duplicates collapse, so ["CARD", "CARD", "OTHER"] becomes
        // {CARD}.
        val allowedPaymentMethods = order.paymentMethodRules.availablePaymentMethods.mapNotNull { it.toMerchantInfo() }.toSet()
        // The anonymous list gets the same name mapping and deduplication and becomes the excluded
        // set.
        val excludedPaymentMethods = order.paymentMethodRules.anonymousPaymentMethods.mapNotNull { it.toMerchantInfo() }.toSet()

        // Optional parts stay optional. Discounts is built only when order.discounts is present,
        // and splitDiscount inside it is null when absent. Metadata and isPublicConstructor become
        // null when their sources are missing, and a null isAgreementWithOfferRequired becomes
        // false.
        return Order(
            allowedPaymentMethods = allowedPaymentMethods,
            excludedPaymentMethods = excludedPaymentMethods,
            cart = cartConverter.convert(order.cart),
            checkoutOrderId = order.checkoutOrderId,
            currency = currencyCodeConverter.convert(order.currencyCode),
            discounts = order.discounts?.let { discounts ->
                Discounts(
                    maxDiscountRate = Discounts.MaxDiscountRate(value = discounts.maxDiscountRate),
                    discountMethods = Discounts.DiscountMethods(
                        splitDiscount = discounts.discountsMethods.splitDiscount?.let { splitDiscount ->
                            Discounts.DiscountMethod(
                                slug = PaymentItem(
                                    value = splitDiscount.discountSlug.value,
                                ),
                                rate = splitDiscount.discountRate,
                                cartItem = Discounts.DiscountCartItem(
                                    amount = Discounts.DiscountAmount(
                                        raw = splitDiscount.discountCart.amount
                                    ),
                                    description = splitDiscount.discountCart.description
                                )
                            )
                        }
                    )
                )
            },
            isAgreementWithOfferRequired = order.isAgreementWithOfferRequired ?: false,
            isPrepayment = order.isPrepayment,
            metadata = order.metadata?.let { metadataConverter.convert(it.value) },
            orderId = OrderId(value = order.orderId),
            paymentMethod = order.paymentMethod,
            isPublicConstructor = order.features?.publicConstructor,
            requiredFields = orderRequiredFieldsConverter.convert(order.requiredFields)
        )
    }

    /**
     * Copies only the OAuth token and the payment URL. The URL goes into the query parameters.
     */
    override fun prepare(params: PrepaymentRequest): GetOrderByUrlRequestDto {
        return GetOrderByUrlRequestDto(
            oAuthToken = params.oAuthToken,
            queryParams = GetOrderByUrlQueryParamsDto(paymentUrl = params.paymentUrl)
        )
    }

    /**
     * The match is exact and case-sensitive, so "card" maps to null and is dropped by the callers'
     * mapNotNull.
     */
    private fun String.toMerchantInfo() = when (this) {
        "SPLIT" -> MerchantInfo.SPLIT
        "CARD" -> MerchantInfo.CARD
        "SBP" -> MerchantInfo.SBP
        else -> null
    }
}
