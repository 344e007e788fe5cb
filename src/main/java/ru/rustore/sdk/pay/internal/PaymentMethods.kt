package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map

/**
 * A way to pay offered for a purchase: a new card, a saved card, the SBP (bank app), a saved SBP
 * binding of a bank, or the phone account. Unsupported is a kind this SDK does not know.
 */
internal sealed interface PaymentMethod {
    data object NewCard : PaymentMethod
    data class SavedCard(val bindingId: String, val maskedNumber: String, val paymentSystem: String) : PaymentMethod
    data object PaymentMethodItem : PaymentMethod
    data class SbpBinding(val bindingId: String, val bankName: String, val bankLogo: Url, val paymentSystemLogo: Url) : PaymentMethod
    data object MobilePhone : PaymentMethod
    data object Pending : PaymentMethod
    data object None : PaymentMethod
    data class Unsupported(val type: String) : PaymentMethod
}

/** Reads one method: `{"type":NEW_CARD|SAVED_CARD|SBP|SBP_BINDING|PHONE, ...}`. */
internal class PaymentMethodParser {
    fun parse(json: JSONObject): PaymentMethod = when (val type = json.getString("type")) {
        "NEW_CARD" -> PaymentMethod.NewCard
        "SAVED_CARD" -> PaymentMethod.SavedCard(json.getString("cardId"), json.optString("maskedNumber"), json.optString("paymentSystem"))
        "SBP" -> PaymentMethod.PaymentMethodItem
        "SBP_BINDING" -> PaymentMethod.SbpBinding(
            json.getString("bindingId"), json.optString("bankName"),
            Url(json.optString("bankLogo")), Url(json.optString("paymentSystemLogo")),
        )
        "PHONE" -> PaymentMethod.MobilePhone
        else -> PaymentMethod.Unsupported(type)
    }
}

internal class PaymentMethodsDecoder(val paymentMethodParser: PaymentMethodParser)

/** Reads the discount of a purchase (see [Discount]). */
internal class DiscountDecoder(private val bonusesStateMapper: BonusesStateMapper) {
    fun parse(json: JSONObject): Discount {
        val coupons = json.optJSONObject("coupons")
        val bonuses = json.optJSONObject("bonuses")
        return Discount(
            amount = json.optInt("amount"),
            couponsAmount = json.optInt("couponsAmount"),
            finalAmount = json.optInt("finalAmount"),
            coupons = coupons?.let { CouponsState.from(couponsDto(it)) } ?: CouponsState.None,
            bonuses = bonusesStateMapper.mapBonusState(bonuses?.let(::bonusesDto)),
        )
    }

    private fun couponsDto(json: JSONObject): CouponsDto {
        fun coupons(name: String): List<AvailableCoupon> {
            val array = json.optJSONArray(name) ?: return emptyList()
            return List(array.length()) { index ->
                val coupon = array.getJSONObject(index)
                AvailableCoupon(coupon.getString("id"), coupon.optInt("nominal"), coupon.optString("segment"))
            }
        }
        return CouponsDto(coupons("available"), coupons("selected"), json.optString("state"))
    }

    private fun bonusesDto(json: JSONObject) = BonusesDto(
        availableBonuses = json.optInt("availableBonuses"),
        state = json.optString("state"),
        lockReason = json.optStringOrNull("lockReason"),
        accrualAmount = json.optInt("accrualAmount"),
        withdrawAmount = json.optInt("withdrawAmount"),
        availableForWithdrawal = json.optInt("availableForWithdrawal"),
    )
}

/** The readers the payment-method answer needs. */
internal class ResponseParserHelper(
    val paymentMethodsDecoder: PaymentMethodsDecoder,
    val discountDecoder: DiscountDecoder,
)

internal data class PaymentMethodList(val available: List<PaymentMethod>, val selected: PaymentMethod?)

internal data class PaymentMethodsResult(val paymentMethods: PaymentMethodList, val discount: Discount?)

/** A purchase's ways to pay as the pay sheet shows them: all, the one chosen before, the discount. */
internal data class PaymentExtras(val methods: List<PaymentMethod>, val selected: PaymentMethod?, val discount: Discount?)

/** The pay sheet's purchase under the name some callers use. */
internal typealias PaymentOptions = ProductPurchase

/** Payment events of the pay sheet's purchase (created, started, completed, ...). */
internal class PaymentEventDispatcher {
    val events = ru.rustore.sdk.reactive.subject.MutableStateSubject<PaymentState?>(null)
}

internal class PurchaseEventSource(val eventDispatcher: PaymentEventDispatcher)

/** What loading the pay sheet's purchase needs: its events and the purchase repository. */
internal class PurchaseDependencies(val purchaseEventSource: PurchaseEventSource, val purchaseRepository: PurchaseRepository)

/** An invoice made for a payment: where to pay (a page), and how the purchase is paid. */
internal data class PaymentDto(val purchaseId: String, val invoiceId: String, val url: String?, val type: String?)

internal data class NewCardPayment(val purchaseId: PurchaseId, val invoiceId: InvoiceId, val url: Url, val purchaseType: PurchaseType)

/** The phone-account payment under the name some callers use. */
internal typealias PurchaseWithMobilePhone = MobilePhone

internal class PaymentMapper(val logger: Logger, val purchaseTypeMapper: (String?) -> PurchaseType)

/**
 * The pay sheet's calls: payment methods (with the discount), discount choice, invoices for a
 * payment method, and the receipt e-mail.
 */
internal class PaymentRepository(
    private val api: PaymentApi,
    private val networkClient: NetworkClient,
    private val paymentMapper: PaymentMapper,
    private val backUrlProvider: BackUrlProvider,
    val discountOwner: DiscountOwner,
    val applicationPurchaseMapper: ApplicationPurchaseMapper,
) {
    /** The app purchase with what the pay sheet shows of it (the app's page, text, price). */
    fun getApplicationPurchase(purchaseId: PurchaseId): Single<ApplicationPurchase> =
        api.execute(RequestFactory2().purchase(purchaseId)).map { result ->
            val body = JSONObject(result.responseBody).getJSONObject("body")
            val info = body.getJSONObject("applicationInfo")
            PurchaseDto(
                purchaseId = body.getString("purchaseId"),
                invoiceId = body.getString("invoiceId"),
                status = body.getString("status"),
                purchaseType = body.optString("purchaseType"),
                applicationInfo = ApplicationInfoDto(info.getString("url"), info.optString("description")),
                amountLabel = body.optString("amountLabel"),
                price = body.optInt("price"),
            )
        }.map(PurchaseDtoMapper(this))

    private val discount get() = discountOwner.paymentComponent.discountRepository.discount

    fun getPaymentMethods(purchaseId: PurchaseId): Single<PaymentMethodsResult> =
        api.execute(RequestFactory2().paymentMethods(purchaseId))
            .map(PaymentMethodsParser(networkClient))
            .doOnSuccess { result -> discount.value = result.discount }

    /**
     * Applies the chosen coupons and bonus state; refused at once (no request) when the current
     * discount does not let that part change.
     */
    fun selectDiscount(purchaseId: PurchaseId, selectedCoupons: List<String>?, bonusState: BonusState?): Single<Discount> =
        Single.from(DiscountSelectionValidator(discountOwner, DiscountRequest(selectedCoupons, bonusState)))
            .flatMap { api.execute(DiscountRequestBuilder(purchaseId, CouponRequestFactory(), selectedCoupons.orEmpty(), bonusState)()) }
            .map { networkClient.deserializer.discountDecoder.parse(JSONObject(it.responseBody).getJSONObject("body").getJSONObject("discount")) }
            .doOnSuccess { discount.value = it }

    fun createInvoice(purchaseId: PurchaseId, paymentType: String, extra: Map<String, String> = emptyMap()): Single<PaymentDto> {
        val body = JSONObject().put("paymentType", paymentType).put("returnUrl", backUrlProvider.provideBackUrl().value)
        extra.forEach { (key, value) -> body.put(key, value) }
        return api.execute(Request.Post("api/v1/purchases/${purchaseId.value}/invoice", emptyMap(), body.toString())).map { result ->
            val answer = JSONObject(result.responseBody).getJSONObject("body")
            PaymentDto(answer.getString("purchaseId"), answer.getString("invoiceId"), answer.optStringOrNull("url"), answer.optStringOrNull("type"))
        }
    }

    fun payWithNewCard(purchaseId: PurchaseId): Single<NewCardPayment> =
        createInvoice(purchaseId, "NEW_CARD").map(NewCardPaymentMapper(paymentMapper))

    fun payWithMobilePhone(purchaseId: PurchaseId, phone: String): Single<MobilePhone> =
        createInvoice(purchaseId, "PHONE", mapOf("phone" to phone)).map { dto ->
            MobilePhone(
                paymentUrl = dto.url?.takeIf(String::isNotBlank)?.let(::Url)
                    ?: throw ru.rustore.sdk.pay.model.RuStorePaymentException.RuStorePaymentCommonException(
                        "The payment URL for mobile phone is invalid"
                    ),
                purchaseId = PurchaseId(dto.purchaseId),
                invoiceId = InvoiceId(dto.invoiceId),
                purchaseType = paymentMapper.purchaseTypeMapper(dto.type),
            )
        }

    fun payWithSavedCard(purchaseId: PurchaseId, cardId: String): Single<PaymentDto> =
        createInvoice(purchaseId, "SAVED_CARD", mapOf("cardId" to cardId))

    fun payWithSbpBinding(purchaseId: PurchaseId, bindingId: String): Single<PaymentDto> =
        createInvoice(purchaseId, "SBP_BINDING", mapOf("bindingId" to bindingId))

    /** An SBP payment; its page is opened in the bank app the user picks ([bankAppLink]). */
    fun payWithSbp(purchaseId: PurchaseId): Single<PaymentDto> = createInvoice(purchaseId, "SBP")

    /** The invoice's payment state as the server has it (CREATED until paid, then EXECUTED). */
    fun getInvoiceStatus(invoiceId: InvoiceId): Single<String> =
        api.execute(Request.Get("api/v1/invoices/${invoiceId.value}"))
            .map { JSONObject(it.responseBody).getJSONObject("body").getString("status") }

    /** The bank apps that take SBP payments and are installed on the device. */
    fun getBankApps(installedChecker: PackageInstalledChecker): Single<List<BankApp>> =
        api.execute(Request.Get("api/v1/sbp/bank-apps")).map { result ->
            val array = JSONObject(result.responseBody).getJSONObject("body").getJSONArray("bankApps")
            List(array.length()) { index ->
                val json = array.getJSONObject(index)
                BankAppDto(json.getString("name"), json.optString("logoUrl"), json.getString("packageName"), json.getString("schema"))
            }
                .map { BankApp(BankAppName(it.name), Url(it.logoUrl), PackageName(it.packageName), BankAppSchema(it.schema)) }
                .filter { installedChecker.isPackageInstalled(it.packageName).success }
        }

    /**
     * The payment page's link for [bankApp]: the same address under the bank's scheme, which the
     * bank app opens. Fails with [BankAppNotFoundException] when the app is not installed.
     */
    fun bankAppLink(bankApp: BankApp, paymentUrl: Url, installedChecker: PackageInstalledChecker): Url {
        if (!installedChecker.isPackageInstalled(bankApp.packageName).success) {
            throw BankAppNotFoundException(bankApp.name.value, bankApp.schema.value)
        }
        return Url(bankApp.schema.value + "://" + paymentUrl.value.substringAfter("://"))
    }

    fun sendReceipt(purchaseId: PurchaseId, email: String): Single<String> =
        api.execute(Request.Post("api/v1/purchases/${purchaseId.value}/receipt", emptyMap(), JSONObject().put("email", email).toString()))
            .map { JSONObject(it.responseBody).getJSONObject("body").getString("email") }
}

/** The payment service's feature switches for this app, e.g. "featureLoyaltyEnabled" (coupons, bonuses). */
internal class FeatureConfigRepository(private val api: PaymentApi, private val configLoader: ConfigLoader) {
    fun getConfig(): Single<Map<String, String>> =
        api.execute(Request.Get("api/v1/config"))
            .map { configLoader.configDeserializer.parseConfig(JSONObject(it.responseBody).getJSONObject("body")) }

    fun isLoyaltyEnabled(): Single<Boolean> = getConfig().map { it["featureLoyaltyEnabled"].toBoolean() }
}

/** An app purchase as the payment API gives it. */
internal data class PurchaseDto(
    val purchaseId: String,
    val invoiceId: String,
    val status: String,
    val purchaseType: String,
    val applicationInfo: ApplicationInfoDto,
    val amountLabel: String,
    val price: Int,
)

internal data class ApplicationInfoDto(val url: String, val description: String)

internal class ApplicationPurchaseStatusMapper {
    fun map(value: String): ru.rustore.sdk.pay.model.ApplicationPurchaseStatus =
        ru.rustore.sdk.pay.model.ApplicationPurchaseStatus.valueOf(value.uppercase())
}

internal class PurchaseTypeNameMapper(private val json: JsonConverter) {
    fun map(value: String?): PurchaseType = json.purchaseType(value)
}

internal class ApplicationPurchaseMapper(
    val purchaseStatusMapper: ApplicationPurchaseStatusMapper,
    val purchaseTypeMapper: PurchaseTypeNameMapper,
)
