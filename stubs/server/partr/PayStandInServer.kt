// Stand-in for part R's payment services (the anonymous-session host, the key service and the
// payment API): a local HTTP server on 127.0.0.1 keeping sessions, products and purchases. Every
// answer but the key list is signed with an RSA key it makes at start and publishes, so the
// client's signature check runs. Purchases stay unpaid unless test code sets a paid status.
package partr

import android.util.Base64
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class PayStandInServer(private val applicationId: String) : AutoCloseable {

    data class Product(val productId: String, val type: String, val title: String, val price: Int)

    class PurchaseRecord(
        val purchaseId: String,
        val invoiceId: String,
        val productId: String?,
        val productType: String,
        val purchaseType: String,
        val price: Int,
        val quantity: Int,
        val orderId: String?,
        val developerPayload: String?,
        val token: String,
        @Volatile var status: String,
    )

    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val keyId = "key-" + UUID.randomUUID().toString().take(8)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val sessions = ConcurrentHashMap<String, String>()
    private val products = ConcurrentHashMap<String, Product>()
    private val purchases = ConcurrentHashMap<String, PurchaseRecord>()
    private val counter = AtomicInteger()

    /** Answer faults a test may ask for: a changed answer after signing, an unknown key id, no signature. */
    @Volatile var tamperAnswers = false
    @Volatile var signWithUnknownKey = false
    @Volatile var unsignedAnswers = false
    /** Confirm and cancel answers name another purchase than the one asked for. */
    @Volatile var echoOtherPurchaseId = false

    /** Sessions for an app whose payments are switched off carry an empty payment token. */
    @Volatile var paymentsDisabled = false

    val host: String get() = "http://127.0.0.1:${server.address.port}"
    private val paymentBaseUrl: String get() = "$host/pay"

    init {
        server.createContext("/") { exchange ->
            val (code, body) = try {
                route(exchange)
            } catch (error: Exception) {
                500 to JSONObject().put("code", "INTERNAL").put("message", error.toString()).toString()
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    /** The price of the app itself, for app purchases. */
    @Volatile var applicationPrice = 19900

    fun addProduct(product: Product) {
        products[product.productId] = product
    }

    /** A session for a user signed in to the store app, as its bound service would get it. */
    fun createUserSession(type: String = "AUTHORIZED"): JSONObject = sessionJson(type)

    /** What the pay sheet does on the server: a purchase of [productId] with an invoice, unpaid. */
    fun createPurchase(productId: String, purchaseType: String, quantity: Int = 1, orderId: String? = null, payload: String? = null): String {
        val product = products.getValue(productId)
        val id = "purchase-" + counter.incrementAndGet()
        purchases[id] = PurchaseRecord(id, "invoice-$id", productId, product.type, purchaseType, product.price * quantity,
            quantity, orderId, payload, sessions.keys.firstOrNull().orEmpty(), "INVOICE_CREATED")
        return id
    }

    /** The purchase as the server keeps it; only test code may change its status (to paid). */
    fun purchase(purchaseId: String): PurchaseRecord? = purchases[purchaseId]

    fun status(purchaseId: String): String? = purchases[purchaseId]?.status

    private fun route(exchange: HttpExchange): Pair<Int, String> {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val request = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        if (path == "/api/v1/public-keys" && method == "GET") {
            return 200 to JSONObject().put("keys", JSONArray().put(JSONObject().put("name", keyId).put("value", publicPem()))).toString()
        }
        if (path == "/api/v1/sessions/anonymous" && method == "POST") {
            val json = JSONObject(request)
            if (json.optString("applicationId") != applicationId) return error(403, "UNKNOWN_APPLICATION", "No such application")
            return signed(JSONObject().put("body", sessionJson("ANONYMOUS")))
        }
        if (!path.startsWith("/pay/")) return error(404, "NOT_FOUND", path)
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token == null || !sessions.containsKey(token)) return error(401, "UNAUTHORIZED", "Unknown payment token")
        val apiPath = path.removePrefix("/pay/")
        val query = parseQuery(exchange.requestURI.rawQuery)
        return when {
            apiPath == "v1/monetization/api/products" && method == "GET" -> {
                val ids = query["productIds"].orEmpty().split(',').filter(String::isNotBlank)
                val list = JSONArray()
                ids.mapNotNull(products::get).forEach { product ->
                    list.put(JSONObject().put("productId", product.productId).put("type", product.type)
                        .put("title", product.title).put("price", product.price).put("currency", "RUB")
                        .put("amountLabel", "%d,%02d ₽".format(product.price / 100, product.price % 100)))
                }
                signed(JSONObject().put("body", JSONObject().put("products", list)))
            }
            apiPath == "api/v1/purchases" && method == "POST" -> {
                val json = JSONObject(request)
                val product = if (json.optString("productType") == "APPLICATION") Product("", "APPLICATION", "The app", applicationPrice)
                else products[json.optString("productId")] ?: return error(404, "PRODUCT_NOT_FOUND", json.optString("productId"))
                json.optStringOrNull("activePurchaseId")?.let { active ->
                    if (purchases[active]?.productType != "SUBSCRIPTION") return error(400, "NOT_A_SUBSCRIPTION", active)
                }
                val id = "purchase-" + counter.incrementAndGet()
                purchases[id] = PurchaseRecord(id, "invoice-$id", product.productId.ifEmpty { null }, product.type, json.optString("purchaseType", "ONE_STEP"),
                    product.price * json.optInt("quantity", 1), json.optInt("quantity", 1), json.optStringOrNull("orderId"),
                    json.optStringOrNull("developerPayload"), token, "INVOICE_CREATED")
                signed(JSONObject().put("body", JSONObject().put("purchaseId", id).put("invoiceId", "invoice-$id")
                    .put("branding", JSONObject().put("type", product.type).put("title", product.title).put("icon", "").put("hideLogo", false))))
            }
            apiPath == "api/v1/purchases" && method == "GET" -> {
                val list = JSONArray()
                purchases.values.sortedBy { it.purchaseId }.forEach { list.put(purchaseJson(it)) }
                signed(JSONObject().put("body", JSONObject().put("purchases", list)))
            }
            apiPath.startsWith("api/v1/purchases/") -> {
                val parts = apiPath.removePrefix("api/v1/purchases/").split('/')
                val purchase = purchases[parts[0]] ?: return error(404, "PURCHASE_NOT_FOUND", parts[0])
                when (parts.getOrNull(1)) {
                    null -> signed(JSONObject().put("body", purchaseJson(purchase)))
                    "confirmation" -> {
                        if (purchase.status != "PAID") return error(400, "INVALID_STATE", "Only a paid purchase can be confirmed")
                        purchase.status = "CONFIRMED"
                        signed(JSONObject().put("body", JSONObject().put("purchaseId", echo(purchase.purchaseId))))
                    }
                    "acknowledgement" -> signed(JSONObject().put("body", JSONObject()
                        .put("acknowledgementState", if (purchase.status == "CONFIRMED") "ACKNOWLEDGED" else "NOT_ACKNOWLEDGED")))
                    "cancellation" -> {
                        if (purchase.purchaseType != "TWO_STEP" || purchase.status !in setOf("PAID", "INVOICE_CREATED")) {
                            return error(400, "INVALID_STATE", "Only an unconfirmed two-step purchase can be cancelled")
                        }
                        purchase.status = "CANCELLED"
                        signed(JSONObject().put("body", JSONObject().put("purchaseId", echo(purchase.purchaseId))))
                    }
                    else -> error(404, "NOT_FOUND", apiPath)
                }
            }
            else -> error(404, "NOT_FOUND", apiPath)
        }
    }

    private fun echo(purchaseId: String) = if (echoOtherPurchaseId) "$purchaseId-other" else purchaseId

    private fun sessionJson(type: String): JSONObject {
        val token = if (paymentsDisabled) "" else UUID.randomUUID().toString()
        if (token.isNotEmpty()) sessions[token] = type
        return JSONObject().put("type", type).put("paymentToken", token).put("paymentBaseUrl", paymentBaseUrl)
            .put("sandboxEnabled", true).put("whiteLabelEnabled", false)
            .put("config", JSONObject().put("featureLoyaltyEnabled", "true"))
    }

    private fun purchaseJson(purchase: PurchaseRecord): JSONObject = JSONObject()
        .put("purchaseId", purchase.purchaseId).put("invoiceId", purchase.invoiceId)
        .put("productId", purchase.productId).put("productType", purchase.productType)
        .put("purchaseType", purchase.purchaseType).put("status", purchase.status)
        .put("price", purchase.price).put("currency", "RUB").put("quantity", purchase.quantity)
        .put("amountLabel", "%d,%02d ₽".format(purchase.price / 100, purchase.price % 100))
        .put("description", purchase.productId?.let(products::get)?.title ?: "The app")
        .put("orderId", purchase.orderId ?: JSONObject.NULL)
        .put("developerPayload", purchase.developerPayload ?: JSONObject.NULL)
        .put("sandbox", true)
        .apply { if (purchase.productId == null) put("applicationInfo", JSONObject().put("url", "$host/apps/$applicationId").put("description", "The app")) }

    private fun signed(data: JSONObject): Pair<Int, String> {
        val text = data.toString()
        if (unsignedAnswers) return 200 to text
        val signature = Signature.getInstance("SHA256withRSA").apply {
            initSign(keyPair.private)
            update(text.toByteArray(Charsets.UTF_8))
        }.sign()
        val sentText = if (tamperAnswers) text.replace("INVOICE_CREATED", "CONFIRMED").replace("\"body\"", "\"body\" ") else text
        return 200 to JSONObject().put("keyId", if (signWithUnknownKey) "$keyId-old" else keyId)
            .put("value", Base64.encodeToString(signature, Base64.NO_WRAP))
            .put("responseData", sentText).toString()
    }

    private fun error(code: Int, errorCode: String, message: String): Pair<Int, String> =
        code to JSONObject().put("code", errorCode).put("message", message).toString()

    private fun publicPem(): String =
        "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(keyPair.public.encoded, Base64.DEFAULT) + "-----END PUBLIC KEY-----"

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}

private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
