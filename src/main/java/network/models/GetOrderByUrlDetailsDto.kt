/*
 * Holds order details decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * properties through @SerialName. Decoding fails when any of the five properties without defaults
 * is absent, while the rest fall back to null or false.
 */
package network.models

import app.checkout.CheckoutOrderId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import metadata.Metadata
import network.models.api.CurrencyCodeDto

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.GetOrderByUrlDetailsDto")
internal data class GetOrderByUrlDetailsDto(
    @SerialName("payment_method_rules")
    val paymentMethodRules: PaymentMethodRulesDto,
    @SerialName("order_id")
    val orderId: String,
    @SerialName("payment_method")
    val paymentMethod: PaymentMethod? = null,
    @SerialName("checkout_order_id")
    val checkoutOrderId: CheckoutOrderId,
    val cart: CartDto,
    @SerialName("currency_code")
    val currencyCode: CurrencyCodeDto,
    val metadata: Metadata? = null,
    @SerialName("required_fields")
    val requiredFields: RequiredFieldsDto? = null,
    val discounts: DiscountsDto? = null,
    @SerialName("is_prepayment")
    val isPrepayment: Boolean = false,
    val features: FeaturesDto? = null,
    @SerialName("is_agreement_with_offer_required")
    val isAgreementWithOfferRequired: Boolean? = false
)
