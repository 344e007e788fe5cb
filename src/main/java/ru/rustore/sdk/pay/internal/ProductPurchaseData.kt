package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.single.Single

/**
 * A purchase just made on the server for the pay sheet: its ids and what the sheet shows of it.
 * How it is paid (one or two steps) is known once its invoice is made.
 */
internal data class ProductPurchase(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val branding: BrandingDto,
    val purchaseType: PurchaseType = PurchaseType.UNDEFINED,
)

/** How the sheet brands the purchase: its title, icon, and whether the store logo is hidden. */
internal data class BrandingDto(val type: String, val title: String, val icon: String, val value: Boolean)

/** The server's answer to a purchase creation. */
internal data class ProductPurchaseDto(
    val purchaseId: String,
    val invoiceId: String,
    val branding: BrandingDto,
)

/** The purchase-creation call of the payment API. */
internal class ProductPurchaseApi(val client: PaymentApi)

internal class NetworkDataSource2(val productPurchaseApi: ProductPurchaseApi)

/** `POST api/v1/purchases` with what the app asked to buy. */
internal class ProductPurchaseRequest(
    private val productPurchaseApi: ProductPurchaseApi,
    private val params: ProductPurchaseParams,
    private val purchaseType: PurchaseType,
    private val allowNativeAuth: Boolean,
) : () -> Request {
    override fun invoke(): Request {
        val body = JSONObject()
            .put("productId", params.productId.value)
            .put("purchaseType", purchaseType.name)
            .put("allowNativeAuth", allowNativeAuth)
        params.quantity?.let { body.put("quantity", it.value) }
        params.orderId?.let { body.put("orderId", it.value) }
        params.developerPayload?.let { body.put("developerPayload", it) }
        return Request.Post("api/v1/purchases", emptyMap(), body.toString())
    }
}

internal class ProductPurchaseFlatMapper(private val client: PaymentApi) : (Request) -> Single<NetworkRequestResult> {
    override fun invoke(request: Request): Single<NetworkRequestResult> = client.execute(request)
}

/** Reads `{"body":{purchaseId, invoiceId, branding:{type,title,icon,hideLogo}}}`. */
internal class NetworkMapperFunction(private val networkDataSource: NetworkDataSource2) :
    (NetworkRequestResult) -> ProductPurchaseDto {
    override fun invoke(result: NetworkRequestResult): ProductPurchaseDto {
        val body = JSONObject(result.responseBody).getJSONObject("body")
        val branding = body.optJSONObject("branding") ?: JSONObject()
        return ProductPurchaseDto(
            purchaseId = body.getString("purchaseId"),
            invoiceId = body.getString("invoiceId"),
            branding = BrandingDto(
                type = branding.optString("type"),
                title = branding.optString("title"),
                icon = branding.optString("icon"),
                value = branding.optBoolean("hideLogo", false),
            ),
        )
    }
}

internal class ProductPurchaseMapper {
    fun map(dto: ProductPurchaseDto): ProductPurchase =
        ProductPurchase(PurchaseId(dto.purchaseId), InvoiceId(dto.invoiceId), dto.branding)
}

/** A failed creation becomes the SDK's exception; network and SDK errors pass as they are. */
internal class ProductPurchaseErrorMapper(private val logger: Logger) {
    fun map(error: Throwable): Throwable = when (error) {
        is RuStorePaymentException -> error
        else -> RuStorePaymentException.RuStorePaymentCommonException("Product purchase was not created", error)
            .also(logger::caughtException)
    }
}

/** The purchase being paid for in the pay sheet. */
internal class CachedDataSource3 {
    @Volatile
    var productPurchase: ProductPurchase? = null

    @JvmName("putProductPurchase")
    fun setProductPurchase(purchase: ProductPurchase) {
        productPurchase = purchase
    }
}
