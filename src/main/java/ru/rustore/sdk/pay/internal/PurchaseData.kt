/*
 * Reads and sends the payment API's purchase and product data. RequestFactory2 builds each
 * request, PaymentApi sends it with the current session's base URL and bearer token, and
 * JsonConverter turns the answer's "body" object into model types. The data sources join these
 * three. getPaymentMethods also writes the purchase's discount into DiscountRepository. Confirming
 * and cancelling check the id that comes back against the one asked for.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.AmountLabel
import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus
import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.Price
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseStatus
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map

/** A status together with the product type that says which status family it belongs to. */
internal data class ProductStatusDto(val productType: String, val status: String)

/** Status names of each family. */
internal class PurchaseStatusMapper {
    /**
     * Names are matched after upper-casing, so "paid" becomes PAID; Enum.valueOf throws
     * IllegalArgumentException for a name the enum lacks.
     */
    fun application(value: String): ApplicationPurchaseStatus = ApplicationPurchaseStatus.valueOf(value.uppercase())
    fun product(value: String): ProductPurchaseStatus = ProductPurchaseStatus.valueOf(value.uppercase())
    fun subscription(value: String): SubscriptionPurchaseStatus = SubscriptionPurchaseStatus.valueOf(value.uppercase())
}

/**
 * Holds a status parser for each product family plus an error reporter, so callers can pick the
 * parser by product type.
 */
internal class ProductTypeMappers(
    val consumableMapper: (String) -> ProductPurchaseStatus,
    val applicationStatusMapper: (String) -> ApplicationPurchaseStatus,
    val subscriptionMapper: (String) -> SubscriptionPurchaseStatus,
    val errorReporter: ErrorReporter,
)

/** Whether a purchase gives the user what was bought. */
internal sealed interface PurchaseAvailabilityResult2 {
    object Available : PurchaseAvailabilityResult2
    object NotAvailable : PurchaseAvailabilityResult2
}

/** Reads the payment API's JSON into the model. */
internal class JsonConverter {
    /**
     * Missing purchaseId, invoiceId or status makes getString throw JSONException, which fails the
     * whole read.
     */
    fun purchase(json: JSONObject, mappers: PurchaseMappers): Purchase {
        // A missing productType counts as "APPLICATION", which leaves productType null below;
        // "subscription" becomes SUBSCRIPTION.
        val productType = json.optStringOrNull("productType")?.uppercase() ?: "APPLICATION"
        // The status is parsed by purchaseTypeMapper with the upper-cased type, so the type picks
        // the status family. An absent description, amountLabel or currency gives "", an absent
        // price gives 0, and quantity is null only when the key is absent.
        return Purchase(
            purchaseId = PurchaseId(json.getString("purchaseId")),
            productId = json.optStringOrNull("productId")?.let(::ProductId),
            invoiceId = InvoiceId(json.getString("invoiceId")),
            orderId = json.optStringOrNull("orderId")?.let(::OrderId),
            productType = if (productType == "APPLICATION") null else ProductType.valueOf(productType),
            purchaseType = purchaseType(json.optStringOrNull("purchaseType")),
            status = mappers.purchaseTypeMapper(ProductStatusDto(productType, json.getString("status"))) as PurchaseStatus,
            description = Description(json.optString("description")),
            amountLabel = AmountLabel(json.optString("amountLabel")),
            price = Price(json.optInt("price")),
            currency = json.optString("currency"),
            quantity = if (json.has("quantity")) Quantity(json.getInt("quantity")) else null,
            developerPayload = json.optStringOrNull("developerPayload"),
            purchaseTime = json.optStringOrNull("purchaseTime"),
            sandbox = json.optBoolean("sandbox", false),
        )
    }

    /**
     * Unlike purchase, an absent price here gives null rather than 0; type is upper-cased before
     * valueOf.
     */
    fun product(json: JSONObject): Product = Product(
        productId = ProductId(json.getString("productId")),
        type = ProductType.valueOf(json.getString("type").uppercase()),
        title = json.getString("title"),
        description = json.optStringOrNull("description")?.let(::Description),
        imageUrl = json.optStringOrNull("imageUrl")?.let(::Url),
        amountLabel = AmountLabel(json.optString("amountLabel")),
        price = if (json.has("price")) Price(json.getInt("price")) else null,
        currency = json.optString("currency"),
    )

    /**
     * Matching ignores case, e.g. "one_step" gives ONE_STEP; null or an unknown name gives
     * UNDEFINED instead of throwing.
     */
    fun purchaseType(value: String?): PurchaseType =
        PurchaseType.values().firstOrNull { it.name == value?.uppercase() } ?: PurchaseType.UNDEFINED

    /**
     * Every answer nests its payload under "body"; without it getJSONObject throws.
     */
    fun body(result: NetworkRequestResult): JSONObject = JSONObject(result.responseBody).getJSONObject("body")
}

/** Sends requests to the payment API of the current session, signed answers only. */
internal class PaymentApi(
    private val sessionManager: SessionManager,
    private val executor: SignedRequestExecutor,
) {
    /**
     * The session is fetched for each request, so each call uses the base URL and token current at
     * that moment.
     */
    fun execute(request: Request): Single<NetworkRequestResult> =
        sessionManager.getSession().flatMap { session ->
            executor.execute(session.paymentBaseUrl, request, mapOf("Authorization" to "Bearer ${session.paymentToken}"))
        }
}

/** The purchase requests of the payment API. */
internal class NetworkDataSource(
    private val api: PaymentApi,
    private val requestFactory: RequestFactory2,
    private val json: JsonConverter,
    val logger: Logger,
    private val networkClient: NetworkClient,
    private val discountRepository: DiscountRepository,
) {
    /** The purchase's payment methods; its discount becomes the pay sheet's current one. */
    fun getPaymentMethods(purchaseId: PurchaseId): Single<PaymentMethodsResult> =
        api.execute(requestFactory.paymentMethods(purchaseId)).map(PaymentMethodsParser(networkClient))
            .doOnSuccess { discountRepository.discount.value = it.discount }

    val nonFatalExceptionLogger: Logger get() = logger

    /**
     * The server's order is kept, and one malformed entry fails the whole list.
     */
    fun getPurchases(mappers: PurchaseMappers): Single<List<Purchase>> =
        api.execute(requestFactory.purchases()).map { result ->
            val array = json.body(result).getJSONArray("purchases")
            List(array.length()) { json.purchase(array.getJSONObject(it), mappers) }
        }

    fun getPurchase(purchaseId: PurchaseId, mappers: PurchaseMappers): Single<Purchase> =
        api.execute(requestFactory.purchase(purchaseId)).map { json.purchase(json.body(it), mappers) }

    /**
     * The answer is read into an id in two mapping steps, then checked against the requested id.
     */
    fun confirmPurchase(purchaseId: PurchaseId): Single<PurchaseId> =
        api.execute(requestFactory.confirmation(purchaseId))
            .map(PurchaseIdMapper2(this))
            .map(PurchaseIdMapper)
            .map { confirmed ->
                PurchaseIdConfirmationCheck(purchaseId, this)(confirmed)
                // The check's return value is ignored; only an exception from it stops the chain,
                // otherwise the server's id is passed on.
                confirmed
            }

    /**
     * The state may be null, as AcknowledgementStateParser returns a String?.
     */
    fun getAcknowledgementState(purchaseId: PurchaseId): Single<String?> =
        api.execute(requestFactory.acknowledgement(purchaseId)).map(AcknowledgementStateParser(this))

    /**
     * Same steps as confirmPurchase, with the cancellation check.
     */
    fun cancelPurchase(purchaseId: PurchaseId): Single<PurchaseId> =
        api.execute(requestFactory.cancellation(purchaseId))
            .map(PurchaseIdMapper2(this))
            .map(PurchaseIdMapper)
            .map { cancelled ->
                PurchaseCancellationCheck(purchaseId, this)(cancelled)
                cancelled
            }
}

/** The confirm and cancel checks report to the data source's log. */
internal typealias ConfirmPurchaseContext = NetworkDataSource
/**
 * Both names refer to NetworkDataSource itself, which is passed to the checks and parsers as this.
 */
internal typealias PurchaseCancellationOwner = NetworkDataSource
internal typealias PurchaseIdSource = NetworkDataSource

/** The purchase being paid for in this process. */
internal class CachedDataSource {
    @Volatile
    var applicationPurchase: ApplicationPurchase? = null
}

/** The catalogue requests of the payment API. */
internal class ProductRepository(
    private val api: PaymentApi,
    private val requestFactory: RequestFactory2,
    private val json: JsonConverter,
) {
    fun getProducts(productIds: List<ProductId>): Single<List<Product>> =
        api.execute(requestFactory.products(productIds))
            .map { result ->
                val array = json.body(result).getJSONArray("products")
                // Products keep the server's order; a bad entry fails the whole list.
                List(array.length()) { json.product(array.getJSONObject(it)) }
            }
}

/** The payment API's requests for purchases and products. */
internal class RequestFactory2 {
    /**
     * Paths are relative; PaymentApi adds the session's paymentBaseUrl.
     */
    fun purchases(): Request = Request.Get("api/v1/purchases")

    fun purchase(purchaseId: PurchaseId): Request = Request.Get("api/v1/purchases/${purchaseId.value}")

    /**
     * The confirmation is a POST with no body.
     */
    fun confirmation(purchaseId: PurchaseId): Request =
        Request.Post("api/v1/purchases/${purchaseId.value}/confirmation", emptyMap(), null)

    fun cancellation(purchaseId: PurchaseId): Request = CancelPurchaseRequest(purchaseId)()

    fun paymentMethods(purchaseId: PurchaseId): Request = Request.Get("api/v1/purchases/${purchaseId.value}/payment-methods")

    fun acknowledgement(purchaseId: PurchaseId): Request = Request.Get("api/v1/purchases/${purchaseId.value}/acknowledgement")

    /**
     * Ids go in one comma-joined query value, e.g. [a, b] gives productIds=a,b; an empty list
     * sends an empty value.
     */
    fun products(productIds: List<ProductId>): Request =
        Request.Get("v1/monetization/api/products", mapOf("productIds" to productIds.joinToString(",") { it.value }))
}
