/*
 * Stand-in for part R's pay service and key service (the ru/rustore packages): one local HTTP server on
 * 127.0.0.1 with an ephemeral port, keeping sessions, purchases, invoices, discounts and security
 * checks in memory and computing every answer from what it is sent and what it was started with
 * (a PayCatalog). It is both the anonymous-session host and, through the session's
 * paymentBaseUrl, the payment host.
 *
 * Pointing the code at it: the client's configuration names the anonymous-session host under
 * "host" (AnonymousSessionHostProvider): pass [host]. The session's paymentBaseUrl is [host]/pay/,
 * so every later call comes back here too.
 *
 * Protocol (paths relative to the base URL; bodies JSON, UTF-8):
 *  - Signed answers: every 200 JSON answer except the key list is the envelope
 *      {"keyId": <key name>, "value": <Base64 SHA256withRSA signature of responseData's UTF-8 bytes>,
 *       "responseData": <the answer's JSON text, {"body":{...}}>}
 *    The key is published unsigned by GET api/v1/public-keys -> {"keys":[{"name","value"}]},
 *    value an X.509 SubjectPublicKeyInfo PEM ("-----BEGIN PUBLIC KEY-----", 64-char lines, \n).
 *  - Errors: HTTP 4xx, unsigned {"code": <CODE>, "message": <text>} (+ "securityCheckUrl" for
 *    SECURITY_CHECK_REQUIRED).
 *  - Payment API calls carry "Authorization: Bearer <paymentToken>" (else 401 UNAUTHORIZED).
 *
 *  On the host:
 *
 *  POST api/v1/sessions/anonymous {applicationId, packageName, signatures:[SHA-256 hex]}
 *       -> {type:"ANONYMOUS", paymentToken ("" when the app may not take payments), paymentBaseUrl,
 *          sandboxEnabled, whiteLabelEnabled, config:{featureLoyaltyEnabled}}
 *  Under paymentBaseUrl (host/pay/):
 *  GET  api/v1/config                              -> {config:{k:v}}
 *  GET  v1/monetization/api/products?productIds=a,b -> {products:[{productId,type,title,description,imageUrl,
 *          price,amountLabel,currency,subscriptionTariffs?:[{price,periodType,duration,tariffType}]}]}
 *  POST api/v1/purchases {productId, quantity?, orderId?, developerPayload?, purchaseType?
 *          (ONE_STEP|TWO_STEP), activePurchaseId? (change of subscription)} or
 *          {productType:"APPLICATION"} for the app itself
 *       -> {purchaseId, invoiceId, branding:{type, title, icon, hideLogo}}
 *  GET  api/v1/purchases?productType=&status=      -> {purchases:[purchase]}
 *  GET  api/v1/purchases/{id}                      -> purchase
 *  GET  api/v1/purchases/{id}/payment-methods      -> {paymentMethods:{availablePaymentMethods:[m],
 *          selectedPaymentMethod:m}, discount?}; m: {type:NEW_CARD|SBP|PHONE} |
 *          {type:SAVED_CARD,cardId,maskedNumber,paymentSystem} |
 *          {type:SBP_BINDING,bindingId,bankName,bankLogo,paymentSystemLogo}
 *  POST v1/monetization/api/purchase/{id}/discount {selectedCoupons:[id], bonuses:{state: ACCRUAL|WITHDRAWAL}} -> {discount}
 *       discount: {amount, couponsAmount, finalAmount, coupons:{available,selected,state},
 *          bonuses:{availableBonuses, state (ACCRUAL|WITHDRAWAL|ACCRUAL_LOCKED), lockReason
 *          (COUPON_SELECTED|NOT_ENOUGH_BONUSES|AMOUNT_TOO_LOW), accrualAmount, withdrawAmount, availableForWithdrawal}}
 *  GET  v1/monetization/api/sber-subscriptions    -> {subscriptions:[{segment}]}
 *  GET  api/v1/sbp/bank-apps                       -> {bankApps:[{name,logoUrl,packageName,schema}]}
 *  POST api/v1/purchases/{id}/invoice {paymentType: NEW_CARD|SAVED_CARD|SBP|SBP_BINDING|PHONE,
 *          cardId?, bindingId?, phone?, returnUrl?} -> {purchaseId, invoiceId, url, type (purchase type)}
 *  GET  api/v1/invoices/{id}                       -> {invoiceId, purchaseId, status: CREATED|EXECUTED}
 *  POST api/v1/purchases/{id}/confirmation         -> {purchaseId}   (TWO_STEP, PAID -> CONFIRMED)
 *  POST api/v1/purchases/{id}/cancellation         -> {purchaseId}   (TWO_STEP, INVOICE_CREATED or PAID -> CANCELLED)
 *  GET/POST api/v1/purchases/{id}/acknowledgement  -> {purchaseId, acknowledgementState}
 *  GET  api/v1/subscriptions                       -> {subscriptions:[subscription]}
 *  POST api/v1/purchases/{id}/receipt {email}      -> {purchaseId, email}
 *  Pages (HTML, on the host): pages/card/{invoiceId}, pages/phone/{invoiceId}, pages/sbp/{invoiceId},
 *       pages/captcha/{checkId} (+ POST pages/captcha/{checkId}/pass). See PayPages.
 *
 * Test code may also ask for answers changed after signing, signed with an unknown key or unsigned
 * (tamperAnswers, signWithUnknownKey, unsignedAnswers).
 *
 * Payment: the pages and the bound payment methods never pay. An invoice stays unpaid until test
 * code calls [markPaid]; then the purchase becomes CONFIRMED (one-step product, application),
 * PAID (two-step product) or ACTIVE (subscription).
 */
package stubs.partr

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.time.Instant
import java.time.Period
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors

class PayServer(private val catalog: PayCatalog) : AutoCloseable {

    companion object {
        private const val MIN_AMOUNT = 100
        private const val BONUS_ACCRUAL_PERCENT = 5
    }

    private class Session(val token: String, val userId: String, val payments: Boolean)

    private class Purchase(
        val id: String,
        val userId: String,
        val product: CatalogProduct?,
        val quantity: Int,
        val orderId: String?,
        val developerPayload: String?,
        val purchaseType: String,
        val replacesPurchaseId: String?,
        val created: Instant,
    ) {
        var status = "INVOICE_CREATED"
        var invoiceId = "inv-" + UUID.randomUUID()
        var selectedCoupons = listOf<String>()
        var bonusesSelected = false
        var paidAmount: Int? = null
        var paymentType: String? = null
        var email: String? = null
        var acknowledged = false
        var expiration: Instant? = null
        var securityCheckPassed = false
        val productType get() = product?.type ?: "APPLICATION"
    }

    private class Invoice(val id: String, val purchaseId: String, val paymentType: String) {
        var status = "CREATED"
    }

    private class HttpError(val status: Int, val code: String, message: String, val extra: JSONObject? = null) :
        Exception(message)

    private val keyPair: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val keyId = "key-" + UUID.randomUUID()
    private val lock = Any()
    private val sessions = linkedMapOf<String, Session>()
    private val purchases = linkedMapOf<String, Purchase>()
    private val invoices = mutableMapOf<String, Invoice>()
    private val securityChecks = mutableMapOf<String, String>() // check id -> purchase id
    private val usedCoupons = mutableSetOf<String>()
    private var lastPaymentType: String? = null

    /** Set by test code: confirmation and cancellation answer with this purchase id instead of the purchase's. */
    @Volatile
    var echoedPurchaseId: String? = null

    /** Set by test code: the next invoice creations answer SECURITY_CHECK_REQUIRED until the check is passed. */
    @Volatile
    var requireSecurityCheck = false

    /**
     * Set by test code, answer faults: the text is changed after signing (an unpaid purchase shown
     * confirmed), the signature names a key that was never published, the answer comes unsigned.
     */
    @Volatile
    var tamperAnswers = false

    @Volatile
    var signWithUnknownKey = false

    @Volatile
    var unsignedAnswers = false

    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            executor = Executors.newCachedThreadPool { r -> Thread(r, "pay-stand-in").apply { isDaemon = true } }
            createContext("/") { exchange -> handle(exchange) }
            start()
        }

    /** The anonymous-session host, for the client's configuration ("host"). */
    val host: String = "http://127.0.0.1:${server.address.port}"
    private val paymentBaseUrl = "$host/pay/"
    private val pagesUrl = "$host/pages/"

    override fun close() = server.stop(0)

    /** A session of a user signed in to the store app, as the store app's session service gives it. */
    fun createUserSession(userId: String, type: String = "AUTHORIZED"): JSONObject = synchronized(lock) {
        sessionJson(type, userId)
    }

    // ---- test seam: only test code pays ------------------------------------------------------

    /** Marks the invoice paid and moves its purchase on (see the header). */
    fun markPaid(invoiceId: String) = synchronized(lock) {
        val invoice = invoices[invoiceId] ?: error("No invoice $invoiceId")
        val purchase = purchases.getValue(invoice.purchaseId)
        check(purchase.status == "INVOICE_CREATED") { "Purchase ${purchase.id} is ${purchase.status}" }
        invoice.status = "EXECUTED"
        purchase.paymentType = invoice.paymentType
        usedCoupons += purchase.selectedCoupons
        purchase.status = when (purchase.productType) {
            "SUBSCRIPTION" -> {
                purchase.expiration = Instant.now().atOffset(ZoneOffset.UTC).plus(Period.parse(purchase.product?.period ?: "P1M")).toInstant()
                purchase.replacesPurchaseId?.let { purchases[it]?.status = "CLOSED" }
                "ACTIVE"
            }
            "APPLICATION" -> "CONFIRMED"
            else -> if (purchase.purchaseType == "TWO_STEP") "PAID" else "CONFIRMED"
        }
    }

    /**
     * What the pay sheet asks of the server when the user buys [productId]: a purchase for the user
     * of the latest session, unpaid. Same rules as POST api/v1/purchases.
     */
    fun createPurchase(productId: String, purchaseType: String = "ONE_STEP", quantity: Int = 1, orderId: String? = null): String =
        synchronized(lock) {
            val session = sessions.values.lastOrNull() ?: error("No session yet")
            val request = JSONObject().put("productId", productId).put("purchaseType", purchaseType)
                .put("quantity", quantity).put("orderId", orderId ?: JSONObject.NULL)
            createPurchase(session, request).getString("purchaseId")
        }

    /** The purchase's status as the server keeps it. */
    fun status(purchaseId: String): String? = synchronized(lock) { purchases[purchaseId]?.status }

    /** The invoice of the purchase, for test code that pays it. */
    fun invoiceOf(purchaseId: String): String = synchronized(lock) { purchases.getValue(purchaseId).invoiceId }

    // ---- HTTP ----------------------------------------------------------------------------------

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimStart('/')
            val query = parseQuery(exchange.requestURI.rawQuery)
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (path.startsWith("pages/")) {
                val page = synchronized(lock) { page(exchange.requestMethod, path.removePrefix("pages/"), query) }
                send(exchange, 200, "text/html; charset=utf-8", page)
                return
            }
            if (path == "api/v1/public-keys") {
                val keys = JSONArray().put(JSONObject().put("name", keyId).put("value", publicKeyPem()))
                send(exchange, 200, "application/json", JSONObject().put("keys", keys).toString())
                return
            }
            val json = if (body.isBlank()) JSONObject() else JSONObject(body)
            val answer = synchronized(lock) { route(exchange, path, query, json) }
            val responseData = JSONObject().put("body", answer).toString()
            send(exchange, 200, "application/json", signed(responseData))
        } catch (e: HttpError) {
            val error = (e.extra ?: JSONObject()).put("code", e.code).put("message", e.message)
            send(exchange, e.status, "application/json", error.toString())
        } catch (e: org.json.JSONException) {
            send(exchange, 400, "application/json", JSONObject().put("code", "BAD_REQUEST").put("message", e.message).toString())
        } catch (e: Exception) {
            send(exchange, 500, "application/json", JSONObject().put("code", "INTERNAL").put("message", e.toString()).toString())
        }
    }

    private fun route(exchange: HttpExchange, path: String, query: Map<String, String>, json: JSONObject): JSONObject {
        val method = exchange.requestMethod
        if (method == "POST" && path == "api/v1/sessions/anonymous") return createSession(json)
        if (!path.startsWith("pay/")) throw HttpError(404, "NOT_FOUND", "$method $path")
        val session = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { sessions[it] }?.takeIf { it.payments }
            ?: throw HttpError(401, "UNAUTHORIZED", "Unknown or missing payment token")
        return payment(method, session, path.removePrefix("pay/"), query, json)
    }

    private fun payment(method: String, session: Session, path: String, query: Map<String, String>, json: JSONObject): JSONObject {
        val parts = path.split('/')
        return when {
            method == "GET" && path == "api/v1/config" -> JSONObject().put("config", config())
            method == "GET" && path == "v1/monetization/api/products" -> products(query["productIds"])
            method == "GET" && path == "api/v1/sbp/bank-apps" -> JSONObject().put("bankApps", JSONArray(catalog.bankApps.map {
                JSONObject().put("name", it.name).put("logoUrl", it.logoUrl).put("packageName", it.packageName).put("schema", it.schema)
            }))
            method == "GET" && path == "v1/monetization/api/sber-subscriptions" -> JSONObject().put("subscriptions",
                JSONArray(catalog.loyaltySegments.map { JSONObject().put("segment", it) }))
            method == "GET" && path == "api/v1/subscriptions" -> JSONObject().put("subscriptions", JSONArray(
                purchases.values.filter { it.userId == session.userId && it.productType == "SUBSCRIPTION" && it.expiration != null }
                    .map { subscriptionJson(it) }))
            method == "POST" && path == "api/v1/purchases" -> createPurchase(session, json)
            method == "GET" && path == "api/v1/purchases" -> JSONObject().put("purchases", JSONArray(
                purchases.values.filter {
                    it.userId == session.userId &&
                        (query["productType"] == null || query["productType"] == it.productType) &&
                        (query["status"] == null || query["status"] == it.status)
                }.map { purchaseJson(it) }))
            method == "GET" && parts.size == 4 && path.startsWith("api/v1/invoices/") -> {
                val invoice = invoices[parts[3]]?.takeIf { purchases.getValue(it.purchaseId).userId == session.userId }
                    ?: throw HttpError(404, "INVOICE_NOT_FOUND", "No invoice ${parts[3]}")
                JSONObject().put("invoiceId", invoice.id).put("purchaseId", invoice.purchaseId).put("status", invoice.status)
            }
            path.startsWith("v1/monetization/api/purchase/") && parts.size == 6 && parts[5] == "discount" && method == "POST" ->
                JSONObject().put("discount", selectDiscount(purchase(session, parts[4]), json))
            path.startsWith("api/v1/purchases/") && parts.size in 4..5 -> {
                val purchase = purchase(session, parts[3])
                when (if (parts.size == 4) method else "$method ${parts[4]}") {
                    "GET" -> purchaseJson(purchase)
                    "GET payment-methods" -> paymentMethods(purchase)
                    "POST invoice" -> createInvoice(purchase, json)
                    "POST confirmation" -> confirm(purchase)
                    "POST cancellation" -> cancel(purchase)
                    "GET acknowledgement" -> acknowledgement(purchase)
                    "POST acknowledgement" -> {
                        if (purchase.status !in setOf("PAID", "CONFIRMED", "ACTIVE")) {
                            throw HttpError(409, "INVALID_PURCHASE_STATUS", "Purchase ${purchase.id} is ${purchase.status}")
                        }
                        purchase.acknowledged = true
                        acknowledgement(purchase)
                    }
                    "POST receipt" -> {
                        val email = json.optString("email")
                        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) {
                            throw HttpError(400, "INVALID_EMAIL", "Not an e-mail address: $email")
                        }
                        purchase.email = email
                        JSONObject().put("purchaseId", purchase.id).put("email", email)
                    }
                    else -> throw HttpError(404, "NOT_FOUND", "$method $path")
                }
            }
            else -> throw HttpError(404, "NOT_FOUND", "$method $path")
        }
    }

    // ---- session, catalogue ----------------------------------------------------------------------

    private fun createSession(json: JSONObject): JSONObject {
        if (json.optString("applicationId") != catalog.applicationId) {
            throw HttpError(403, "UNKNOWN_APPLICATION", "Unknown application ${json.optString("applicationId")}")
        }
        val packageName = json.optString("packageName")
        if (catalog.packageName != null && packageName != catalog.packageName) {
            throw HttpError(403, "PACKAGE_MISMATCH", "Package $packageName is not the application's")
        }
        // an anonymous user is the app installed under this package and signature
        val who = catalog.applicationId + "/" + packageName + "/" + json.optJSONArray("signatures")?.toString()
        return sessionJson("ANONYMOUS", "anon-" + UUID.nameUUIDFromBytes(who.toByteArray()))
    }

    private fun sessionJson(type: String, userId: String): JSONObject {
        val session = Session("tok-" + UUID.randomUUID(), userId, catalog.paymentsEnabled)
        sessions[session.token] = session
        return JSONObject()
            .put("type", type)
            .put("paymentToken", if (session.payments) session.token else "")
            .put("paymentBaseUrl", paymentBaseUrl)
            .put("sandboxEnabled", catalog.sandbox)
            .put("whiteLabelEnabled", false)
            .put("config", config())
    }

    private fun config() = JSONObject().put("featureLoyaltyEnabled", catalog.loyaltyEnabled.toString())

    private fun products(ids: String?): JSONObject {
        val wanted = ids?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
        val found = if (wanted == null) catalog.products else catalog.products.filter { it.id in wanted }
        return JSONObject().put("products", JSONArray(found.map { product ->
            JSONObject()
                .put("productId", product.id)
                .put("id", product.id)
                .put("type", product.type)
                .put("title", product.title)
                .put("description", product.description)
                .put("imageUrl", product.imageUrl.ifBlank { null } ?: JSONObject.NULL)
                .put("price", product.price)
                .put("amountLabel", amountLabel(product.price, product.currency))
                .put("currency", product.currency)
                .apply {
                    if (product.type == "SUBSCRIPTION") {
                        put("subscriptionTariffs", JSONArray(product.tariffs.map {
                            JSONObject().put("price", it.price).put("periodType", it.periodType)
                                .put("duration", it.duration).put("tariffType", it.tariffType)
                        }))
                    }
                }
        }))
    }

    // ---- purchases -------------------------------------------------------------------------------

    private fun purchase(session: Session, id: String): Purchase =
        purchases[id]?.takeIf { it.userId == session.userId } ?: throw HttpError(404, "PURCHASE_NOT_FOUND", "No purchase $id")

    private fun createPurchase(session: Session, json: JSONObject): JSONObject {
        val product: CatalogProduct?
        if (json.optString("productType") == "APPLICATION") {
            if (catalog.applicationPrice <= 0) throw HttpError(400, "APPLICATION_NOT_SOLD", "The application is free")
            if (purchases.values.any { it.userId == session.userId && it.product == null && it.status == "CONFIRMED" }) {
                throw HttpError(409, "ALREADY_PURCHASED", "The application is already bought")
            }
            product = null
        } else {
            val productId = json.optString("productId")
            product = catalog.products.find { it.id == productId }
                ?: throw HttpError(404, "PRODUCT_NOT_FOUND", "No product $productId")
            if (product.type == "NON_CONSUMABLE" && purchases.values.any {
                    it.userId == session.userId && it.product == product && it.status in setOf("PAID", "CONFIRMED")
                }) {
                throw HttpError(409, "ALREADY_PURCHASED", "Product $productId is already bought")
            }
        }
        val quantity = if (json.has("quantity") && !json.isNull("quantity")) json.getInt("quantity") else 1
        if (quantity < 1 || (quantity > 1 && product?.type != "CONSUMABLE")) {
            throw HttpError(400, "INVALID_QUANTITY", "Quantity $quantity is not allowed for this product")
        }
        val activePurchaseId = json.optStringOrNull("activePurchaseId")
        if (activePurchaseId != null) {
            val active = purchases[activePurchaseId]?.takeIf { it.userId == session.userId }
            if (active == null || active.productType != "SUBSCRIPTION" || active.status != "ACTIVE" || product?.type != "SUBSCRIPTION") {
                throw HttpError(400, "INVALID_ACTIVE_PURCHASE", "Purchase $activePurchaseId is no active subscription to change")
            }
        }
        // not chosen by the app (blank or UNDEFINED): one step
        val purchaseType = json.optString("purchaseType").takeUnless { it.isBlank() || it == "UNDEFINED" } ?: "ONE_STEP"
        if (purchaseType !in setOf("ONE_STEP", "TWO_STEP")) throw HttpError(400, "BAD_REQUEST", "purchaseType $purchaseType")
        val purchase = Purchase(
            id = "pur-" + UUID.randomUUID(),
            userId = session.userId,
            product = product,
            quantity = quantity,
            orderId = json.optStringOrNull("orderId"),
            developerPayload = json.optStringOrNull("developerPayload"),
            // two-step holds money for consumables and non-consumables only
            purchaseType = if (product != null && product.type != "SUBSCRIPTION") purchaseType else "ONE_STEP",
            replacesPurchaseId = activePurchaseId,
            created = Instant.now(),
        )
        purchases[purchase.id] = purchase
        invoices[purchase.invoiceId] = Invoice(purchase.invoiceId, purchase.id, "NONE")
        return JSONObject()
            .put("purchaseId", purchase.id)
            .put("invoiceId", purchase.invoiceId)
            .put("branding", JSONObject()
                .put("type", purchase.productType)
                .put("title", product?.title ?: catalog.applicationTitle)
                .put("icon", product?.imageUrl ?: "")
                .put("hideLogo", false))
    }

    private fun amount(purchase: Purchase) = (purchase.product?.price ?: catalog.applicationPrice) * purchase.quantity

    private fun purchaseJson(purchase: Purchase): JSONObject {
        val amount = purchase.paidAmount ?: amount(purchase)
        val currency = purchase.product?.currency ?: "RUB"
        val description = purchase.product?.description ?: catalog.applicationTitle
        return JSONObject()
            .put("purchaseId", purchase.id)
            .put("invoiceId", purchase.invoiceId)
            .put("orderId", purchase.orderId ?: JSONObject.NULL)
            .put("productId", purchase.product?.id ?: JSONObject.NULL)
            .put("productType", purchase.productType)
            .put("purchaseType", purchase.purchaseType)
            .put("status", purchase.status)
            .put("description", description)
            .put("purchaseTime", purchase.created.toString())
            .put("price", amount(purchase))
            .put("amount", amount)
            .put("amountLabel", amountLabel(amount, currency))
            .put("currency", currency)
            .put("quantity", purchase.quantity)
            .put("developerPayload", purchase.developerPayload ?: JSONObject.NULL)
            .put("sandbox", catalog.sandbox)
            .put("acknowledgementState", acknowledgementState(purchase))
            .put("product", JSONObject().put("imageUrl", purchase.product?.imageUrl ?: "").put("description", description))
            .apply {
                if (purchase.product == null) {
                    put("applicationInfo", JSONObject().put("url", host + "/apps/" + catalog.applicationId).put("description", description))
                }
                purchase.expiration?.let {
                    put("subscription", JSONObject().put("expirationDate", it.toString()).put("period", purchase.product?.period ?: "P1M"))
                }
            }
    }

    private fun subscriptionJson(purchase: Purchase) = purchaseJson(purchase)
        .put("expirationDate", purchase.expiration.toString())
        .put("period", purchase.product?.period ?: "P1M")
        .put("subscriptionToken", "sub-" + UUID.nameUUIDFromBytes(purchase.id.toByteArray()))

    // a confirmed purchase is acknowledged; a paid or active one once the app says so
    private fun acknowledgementState(purchase: Purchase) =
        if (purchase.acknowledged || purchase.status == "CONFIRMED") "ACKNOWLEDGED" else "NOT_ACKNOWLEDGED"

    private fun acknowledgement(purchase: Purchase) = JSONObject().put("purchaseId", purchase.id)
        .put("acknowledgementState", acknowledgementState(purchase))

    private fun confirm(purchase: Purchase): JSONObject {
        if (purchase.purchaseType != "TWO_STEP" || purchase.status != "PAID") {
            throw HttpError(409, "INVALID_PURCHASE_STATUS", "Purchase ${purchase.id} (${purchase.purchaseType}) is ${purchase.status}")
        }
        purchase.status = "CONFIRMED"
        return JSONObject().put("purchaseId", echoedPurchaseId ?: purchase.id)
    }

    private fun cancel(purchase: Purchase): JSONObject {
        // only a two-step purchase not yet confirmed
        val cancellable = purchase.purchaseType == "TWO_STEP" && purchase.status in setOf("INVOICE_CREATED", "PAID")
        if (!cancellable) throw HttpError(409, "INVALID_PURCHASE_STATUS", "Purchase ${purchase.id} is ${purchase.status}")
        purchase.status = "CANCELLED"
        invoices[purchase.invoiceId]?.takeIf { it.status == "CREATED" }?.status = "CANCELLED"
        return JSONObject().put("purchaseId", echoedPurchaseId ?: purchase.id)
    }

    // ---- payment methods, discounts, invoices ----------------------------------------------------

    private fun paymentMethods(purchase: Purchase): JSONObject {
        val available = mutableListOf<JSONObject>()
        catalog.savedCards.forEach {
            available += JSONObject().put("type", "SAVED_CARD").put("cardId", it.id)
                .put("maskedNumber", it.maskedNumber).put("paymentSystem", it.paymentSystem)
        }
        catalog.sbpBindings.forEach {
            available += JSONObject().put("type", "SBP_BINDING").put("bindingId", it.bindingId).put("bankName", it.bankName)
                .put("bankLogo", it.bankLogo).put("paymentSystemLogo", it.paymentSystemLogo)
        }
        available += JSONObject().put("type", "NEW_CARD")
        available += JSONObject().put("type", "SBP")
        available += JSONObject().put("type", "PHONE")
        // the method the user paid with last, else a bound one, else a new card
        val selected = available.firstOrNull { it.getString("type") == lastPaymentType } ?: available.first()
        return JSONObject()
            .put("paymentMethods", JSONObject().put("availablePaymentMethods", JSONArray(available)).put("selectedPaymentMethod", selected))
            .apply { if (catalog.loyaltyEnabled) put("discount", discount(purchase)) }
    }

    private fun ownCoupons() = catalog.coupons.filter { it.id !in usedCoupons }

    private fun discount(purchase: Purchase): JSONObject {
        val amount = amount(purchase)
        val couponsAmount = ownCoupons().filter { it.id in purchase.selectedCoupons }.sumOf { it.nominal }
        val afterCoupons = amount - couponsAmount
        val forWithdrawal = minOf(catalog.bonusPoints, maxOf(0, (afterCoupons - MIN_AMOUNT) / 100))
        val withdraw = if (purchase.bonusesSelected) forWithdrawal else 0
        val finalAmount = afterCoupons - withdraw * 100
        fun couponJson(c: Coupon) = JSONObject().put("id", c.id).put("nominal", c.nominal).put("segment", c.segment)
            .put("interval", JSONObject().put("startDate", c.startDate).put("endDate", c.endDate))
        // coupons and bonuses don't combine: choosing one locks the other. Bonuses are earned
        // (ACCRUAL) or spent (WITHDRAWAL); earning is locked, with its reason, while nothing can be spent.
        val lockReason = when {
            purchase.selectedCoupons.isNotEmpty() -> "COUPON_SELECTED"
            catalog.bonusPoints == 0 -> "NOT_ENOUGH_BONUSES"
            forWithdrawal == 0 -> "AMOUNT_TOO_LOW"
            else -> null
        }
        val bonusState = when {
            purchase.bonusesSelected -> "WITHDRAWAL"
            lockReason != null -> "ACCRUAL_LOCKED"
            else -> "ACCRUAL"
        }
        return JSONObject()
            .put("amount", amount)
            .put("couponsAmount", couponsAmount)
            .put("finalAmount", finalAmount)
            .put("coupons", JSONObject()
                .put("available", JSONArray(ownCoupons().map(::couponJson)))
                .put("selected", JSONArray(ownCoupons().filter { it.id in purchase.selectedCoupons }.map(::couponJson)))
                .put("state", if (purchase.bonusesSelected) "LOCKED" else "AVAILABLE"))
            .put("bonuses", JSONObject()
                .put("availableBonuses", catalog.bonusPoints)
                .put("state", bonusState)
                .put("lockReason", lockReason.takeIf { !purchase.bonusesSelected } ?: JSONObject.NULL)
                .put("accrualAmount", finalAmount / 100 * BONUS_ACCRUAL_PERCENT / 100)
                .put("withdrawAmount", withdraw)
                .put("availableForWithdrawal", forWithdrawal))
    }

    private fun selectDiscount(purchase: Purchase, json: JSONObject): JSONObject {
        if (!catalog.loyaltyEnabled) throw HttpError(400, "LOYALTY_DISABLED", "Discounts are off for this application")
        if (purchase.status != "INVOICE_CREATED") throw HttpError(409, "INVALID_PURCHASE_STATUS", "Purchase ${purchase.id} is ${purchase.status}")
        val couponIds = json.optJSONArray("selectedCoupons")?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()
        val bonuses = json.optJSONObject("bonuses")?.optString("state")?.let { it == "WITHDRAWAL" } ?: purchase.bonusesSelected
        couponIds.forEach { id ->
            if (ownCoupons().none { it.id == id }) throw HttpError(404, "COUPON_NOT_FOUND", "No coupon $id")
        }
        if (couponIds.isNotEmpty() && bonuses) {
            throw HttpError(409, "DISCOUNT_LOCKED", "Coupons and bonuses can't be used together")
        }
        val couponsAmount = ownCoupons().filter { it.id in couponIds }.sumOf { it.nominal }
        if (amount(purchase) - couponsAmount < MIN_AMOUNT) {
            throw HttpError(400, "COUPON_NOT_APPLICABLE", "The coupons exceed the purchase amount")
        }
        purchase.selectedCoupons = couponIds
        purchase.bonusesSelected = bonuses
        val discount = discount(purchase)
        if (bonuses && discount.getJSONObject("bonuses").getInt("withdrawAmount") == 0) {
            purchase.bonusesSelected = false
            throw HttpError(409, "DISCOUNT_LOCKED", "No bonuses to withdraw")
        }
        return discount
    }

    private fun createInvoice(purchase: Purchase, json: JSONObject): JSONObject {
        if (purchase.status != "INVOICE_CREATED") {
            throw HttpError(409, "INVALID_PURCHASE_STATUS", "Purchase ${purchase.id} is ${purchase.status}")
        }
        if (requireSecurityCheck && !purchase.securityCheckPassed) {
            val checkId = "chk-" + UUID.randomUUID()
            securityChecks[checkId] = purchase.id
            throw HttpError(403, "SECURITY_CHECK_REQUIRED", "Pass the security check first",
                JSONObject().put("securityCheckUrl", pagesUrl + "captcha/" + checkId))
        }
        val paymentType = json.optString("paymentType")
        // a new invoice for each attempt; the unpaid previous one is dropped
        val invoiceId = "inv-" + UUID.randomUUID()
        val returnUrl = json.optStringOrNull("returnUrl")
        val url: String? = when (paymentType) {
            "NEW_CARD" -> page("card", invoiceId, returnUrl)
            "PHONE" -> {
                val phone = json.optString("phone").filter(Char::isDigit)
                if (phone.isNotEmpty() && phone.length != 11) throw HttpError(400, "INVALID_PHONE", "Not a phone number")
                page("phone", invoiceId, returnUrl)
            }
            "SBP" -> page("sbp", invoiceId, returnUrl)
            "SAVED_CARD" -> {
                val cardId = json.optString("cardId")
                if (catalog.savedCards.none { it.id == cardId }) throw HttpError(404, "CARD_NOT_FOUND", "No saved card $cardId")
                null
            }
            "SBP_BINDING" -> {
                val bindingId = json.optString("bindingId")
                if (catalog.sbpBindings.none { it.bindingId == bindingId }) throw HttpError(404, "BINDING_NOT_FOUND", "No binding $bindingId")
                null
            }
            else -> throw HttpError(400, "BAD_REQUEST", "paymentType $paymentType")
        }
        invoices.remove(purchase.invoiceId)
        purchase.invoiceId = invoiceId
        invoices[purchase.invoiceId] = Invoice(purchase.invoiceId, purchase.id, paymentType)
        purchase.paidAmount = discount(purchase).getInt("finalAmount")
        lastPaymentType = paymentType
        return JSONObject()
            .put("purchaseId", purchase.id)
            .put("invoiceId", purchase.invoiceId)
            .put("url", url ?: JSONObject.NULL)
            .put("type", purchase.purchaseType)
            .put("paymentType", paymentType)
    }

    private fun page(kind: String, invoiceId: String, returnUrl: String?): String =
        pagesUrl + "$kind/$invoiceId" + (returnUrl?.let { "?returnUrl=" + java.net.URLEncoder.encode(it, "UTF-8") } ?: "")

    // ---- pages -----------------------------------------------------------------------------------

    private fun page(method: String, path: String, query: Map<String, String>): String {
        val parts = path.split('/')
        val returnUrl = query["returnUrl"] ?: ""
        if (parts[0] == "captcha") {
            val purchaseId = securityChecks[parts[1]] ?: throw HttpError(404, "NOT_FOUND", "No security check ${parts[1]}")
            if (method == "POST" && parts.getOrNull(2) == "pass") {
                purchases.getValue(purchaseId).securityCheckPassed = true
                return "passed"
            }
            return PayPages.captcha(pagesUrl + "captcha/" + parts[1] + "/pass")
        }
        val invoice = invoices[parts.getOrNull(1)] ?: throw HttpError(404, "NOT_FOUND", "No invoice ${parts.getOrNull(1)}")
        val purchase = purchases.getValue(invoice.purchaseId)
        val amount = amountLabel(purchase.paidAmount ?: amount(purchase), purchase.product?.currency ?: "RUB")
        return when (parts[0]) {
            "card" -> PayPages.card(invoice.id, amount, returnUrl)
            "phone" -> PayPages.phone(invoice.id, amount, returnUrl)
            else -> PayPages.sbp(invoice.id, amount, returnUrl)
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private fun amountLabel(amount: Int, currency: String) =
        "%d,%02d %s".format(amount / 100, amount % 100, if (currency == "RUB") "₽" else currency)

    private fun publicKeyPem(): String =
        "-----BEGIN PUBLIC KEY-----\n" +
            Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keyPair.public.encoded) +
            "\n-----END PUBLIC KEY-----"

    private fun signed(responseData: String): String {
        if (unsignedAnswers) return responseData
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(keyPair.private)
            update(responseData.toByteArray(Charsets.UTF_8))
            sign()
        }
        return JSONObject()
            .put("keyId", if (signWithUnknownKey) "$keyId-old" else keyId)
            .put("value", Base64.getEncoder().encodeToString(signature))
            .put("responseData", if (tamperAnswers) responseData.replace("INVOICE_CREATED", "CONFIRMED") else responseData)
            .toString()
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split('&')?.filter { it.isNotEmpty() }?.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()

    private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key).ifEmpty { null }

    private fun send(exchange: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
