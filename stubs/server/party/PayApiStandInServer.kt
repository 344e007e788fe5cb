// Stand-in for part Y's pay API (the order by payment URL, its paid state, the user calls, and the
// transactions started for an order and polled by id, a fast payment's asking for the bank app, the
// user's saved cards and the order's session bindings, the fast-payment bank list and bank logos; a
// new card's tokenization and supply, TFA code operations, a 3-DS page and a billing e-mail when the
// test asks them of an order): a local HTTP server on 127.0.0.1 keeping the
// orders it is given (by payment URL), the users it knows (by OAuth token), the transactions and
// the session ids requests come with, and the signed-in user's settings (read and written).
// Answers are computed from what is sent and wrapped as the code reads them,
// Payload{data, code, status}; errors carry {"message": ...} the same way. Orders stay unpaid
// unless test code marks them paid. pointCodeHere() sets the property that points the code's
// base URLs at this server.
package party

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PayApiStandInServer : AutoCloseable {

    data class Item(val productId: String, val title: String, val count: Int, val unitPrice: BigDecimal)

    class Order(
        val orderId: String,
        val paymentUrl: String,
        val merchantId: String,
        val currency: String,
        val items: List<Item>,
        val metadata: String? = null,
        @Volatile var paid: Boolean = false,
        val methods: List<String> = listOf("CARD"),
    ) {
        val total: BigDecimal get() = items.fold(BigDecimal.ZERO) { sum, it -> sum + it.unitPrice * BigDecimal(it.count) }
    }

    data class User(val uid: String, val name: String, val email: String?, val hasPhone: Boolean)

    /** A user's saved card as the user-cards request lists it; [ownBank] marks the pay service's own bank card. */
    data class Card(val id: String, val last4: String, val network: String, val issuerBank: String, val ownBank: Boolean = false)

    private val cardsByToken = ConcurrentHashMap<String, List<Card>>()

    /** The session bindings made so far: the order id and what was sent (the payment method type). */
    val sessionBindings: MutableList<Pair<String, JSONObject>> = java.util.Collections.synchronizedList(mutableListOf())

    /** Gives the user signed in with [token] these saved cards. */
    fun addCards(token: String, cards: List<Card>) {
        cardsByToken[token] = cards
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val ordersByUrl = ConcurrentHashMap<String, Order>()
    private val usersByToken = ConcurrentHashMap<String, User>()

    /** A started transaction: its status follows the order's paid state; version counts the changes. */
    class Transaction(val transactionId: String, val order: Order, val body: JSONObject) {
        var status: String = "NEW"
        var version: Int = 1
        var polls: Int = 0
    }

    private val transactionsById = ConcurrentHashMap<String, Transaction>()

    /** The transactions started so far, in no order. */
    fun transactions(): List<Transaction> = transactionsById.values.toList()

    /** The session ids the requests came with (X-Session-Id), in the order they came. */
    val sessionIds: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/v1/orders/by-payment-url") { ex -> answer(ex) { orderByUrl(ex) } }
        server.createContext("/api/v1/orders/meta/by-payment-url") { ex -> answer(ex) { orderMetaByUrl(ex) } }
        server.createContext("/api/mobile/v1/user_info") { ex -> answer(ex) { userInfo(ex) } }
        server.createContext("/api/mobile/v1/user_cards") { ex -> answer(ex) { userCards(ex) } }
        server.createContext("/api/mobile/v1/user_settings") { ex -> answer(ex) { userSettings(ex) } }
        listOf("v1", "v2").forEach { v ->
            server.createContext("/api/$v/orders/") { ex -> answer(ex) { startTransaction(ex) } }
            server.createContext("/api/$v/transactions/") { ex -> answer(ex) { transaction(ex) } }
        }
        server.createContext("/v2/init_payment_tokenization_context") { ex -> plain(ex) { initTokenization(ex) } }
        server.createContext("/api/v2/tokenize") { ex -> plain(ex) { tokenize(ex) } }
        server.createContext("/v2/supply_payment_data") { ex -> plain(ex) { supplyPaymentData(ex) } }
        server.createContext("/3ds/") { ex -> threeDsPage(ex) }
        server.createContext("/api/v3/sbp_members") { ex -> answer(ex) { sbpMembers(ex) } }
        server.createContext("/web-api/mobile/v3/bank_logos") { ex -> answer(ex) { bankLogos(ex) } }
        server.start()
    }

    /** Registers an order for [paymentUrl]; the answer is its order id. */
    fun addOrder(
        paymentUrl: String, merchantId: String, currency: String, items: List<Item>, metadata: String? = null,
        methods: List<String> = listOf("CARD"),
    ): String {
        val order = Order("order-" + UUID.randomUUID().toString().take(8), paymentUrl, merchantId, currency, items, metadata, methods = methods)
        ordersByUrl[paymentUrl] = order
        return order.orderId
    }

    fun order(paymentUrl: String): Order? = ordersByUrl[paymentUrl]

    /** Makes [token] sign in as [user]. */
    fun addUser(token: String, user: User) {
        usersByToken[token] = user
    }

    /** Points the code's base URLs at this server (read by the pay API module). */
    fun pointCodeHere() {
        System.setProperty(BASE_URL_PROPERTY, baseUrl)
    }

    override fun close() {
        if (System.getProperty(BASE_URL_PROPERTY) == baseUrl) System.clearProperty(BASE_URL_PROPERTY)
        server.stop(0)
    }

    private class Answer(val code: Int, val data: Any)

    private fun orderByUrl(ex: HttpExchange): Answer {
        if (ex.requestMethod != "GET") return error(405, "BAD_REQUEST")
        val url = query(ex)["payment_url"] ?: return error(400, "BAD_REQUEST")
        val order = ordersByUrl[url] ?: return error(404, "ORDER_NOT_FOUND_ERROR")
        return Answer(200, JSONObject().put("order", orderJson(order)))
    }

    /** The order's short form: whom it belongs to and whether it is paid by now. */
    private fun orderMetaByUrl(ex: HttpExchange): Answer {
        if (ex.requestMethod != "GET") return error(405, "BAD_REQUEST")
        val url = query(ex)["payment_url"] ?: return error(400, "BAD_REQUEST")
        val order = ordersByUrl[url] ?: return error(404, "ORDER_NOT_FOUND_ERROR")
        return Answer(
            200,
            JSONObject()
                .put("order_token", order.orderId)
                .put("merchant_id", order.merchantId)
                .put("full_payment_url", order.paymentUrl)
                .put("simplified_status", if (order.paid) "SUCCESS" else "PENDING"),
        )
    }

    private fun userInfo(ex: HttpExchange): Answer {
        val header = ex.requestHeaders.getFirst("Authorization") ?: return error(401, "UNAUTHORIZED")
        val token = header.removePrefix("OAuth ").trim()
        val user = usersByToken[token] ?: return error(401, "UNAUTHORIZED")
        return Answer(
            200,
            JSONObject()
                .put("name", user.name)
                .put("uid", user.uid)
                .put("has_phone", user.hasPhone)
                .apply { user.email?.let { put("email", it) } },
        )
    }

    /** GET api/mobile/v1/user_cards: the signed-in user's saved cards (and no fast-payment tokens). */
    private fun userCards(ex: HttpExchange): Answer {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ")?.trim()
        val user = usersByToken[token ?: ""] ?: return error(401, "UNAUTHORIZED")
        val cards = JSONArray()
        cardsByToken[token].orEmpty().forEach { card ->
            cards.put(
                JSONObject().put("id", card.id).put("uid", user.uid.toLong()).put("issuer_bank", card.issuerBank)
                    .put("last4", card.last4).put("card_network", card.network).put("allowed_auth_methods", JSONArray().put("PAN_ONLY"))
                    .put("expiration_date", JSONObject().put("month", 12).put("year", 2030))
                    .put("yabank", JSONObject().put("is_yabank", card.ownBank).put("is_split", false).put("is_plus", false).put("is_owner", true).put("is_pro", false)),
            )
        }
        return Answer(200, JSONObject().put("cards", cards).put("sbp_tokens", JSONArray()))
    }

    // Card flows (splash preload for a signed-in user, the main sheet, paying with a saved card):
    // the user's settings, kept per token, read by GET and replaced by PUT (the settings object sent).
    private val settingsByToken = ConcurrentHashMap<String, JSONObject>()

    /** The settings the user signed in with [token] has saved (none until a PUT). */
    fun settings(token: String): JSONObject? = settingsByToken[token]

    /** GET|PUT api/mobile/v1/user_settings: {"user_settings": {...}} for the signed-in user. */
    private fun userSettings(ex: HttpExchange): Answer {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ")?.trim() ?: ""
        if (usersByToken[token] == null) return error(401, "UNAUTHORIZED")
        when (ex.requestMethod) {
            "GET" -> {}
            "PUT" -> settingsByToken[token] = JSONObject(ex.requestBody.use { String(it.readBytes()) }.ifBlank { "{}" })
            else -> return error(405, "BAD_REQUEST")
        }
        return Answer(200, JSONObject().put("user_settings", settingsByToken[token] ?: JSONObject()))
    }

    /**
     * POST api/v1|v2/orders/{order id}/transactions: a new transaction for a known order;
     * POST api/v1/orders/{order id}/session-bindings: binds the order to the payment method type.
     */
    private fun startTransaction(ex: HttpExchange): Answer {
        val parts = ex.requestURI.path.trim('/').split("/")
        if (ex.requestMethod != "POST" || parts.size != 5 || parts[4] !in setOf("transactions", "session-bindings")) return error(404, "NOT_FOUND")
        val order = ordersByUrl.values.firstOrNull { it.orderId == parts[3] } ?: return error(404, "ORDER_NOT_FOUND_ERROR")
        val body = ex.requestBody.use { String(it.readBytes()) }.ifBlank { "{}" }
        if (parts[4] == "session-bindings") {
            sessionBindings += order.orderId to JSONObject(body)
            return Answer(200, JSONObject())
        }
        val transaction = Transaction("tx-" + UUID.randomUUID().toString().take(8), order, JSONObject(body))
        transactionsById[transaction.transactionId] = transaction
        return Answer(200, JSONObject().put("transaction", transactionJson(transaction)))
    }

    /**
     * GET api/v1|v2/transactions/{id}: a transaction is PENDING once polled until its order is paid
     * (a fast payment's is THREEDS_CHALLENGE with action SBP and its QR link), then CHARGED; each
     * change of status raises its version.
     */
    private fun transaction(ex: HttpExchange): Answer {
        val parts = ex.requestURI.path.trim('/').split("/")
        if (ex.requestMethod == "POST" && parts.size == 6 && parts[4] == "operations") return tfaOperation(ex, parts[3], parts[5])
        if (ex.requestMethod != "GET" || parts.size != 4) return error(404, "NOT_FOUND")
        val transaction = transactionsById[parts[3]] ?: return error(404, "ORDER_NOT_FOUND_ERROR")
        synchronized(transaction) {
            transaction.polls++
            // An unpaid fast payment asks for the bank app to pay in (its QR link) until it is paid.
            val sbp = transaction.body.optString("payment_method_type") == "SBP"
            val challenge = challengeOf(transaction)
            val status = challenge?.optString("status") ?: if (transaction.order.paid) "CHARGED" else if (sbp) "THREEDS_CHALLENGE" else "PENDING"
            if (status != transaction.status) {
                transaction.status = status
                transaction.version++
            }
            val json = transactionJson(transaction)
            challenge?.keys()?.forEach { json.put(it, challenge.get(it)) }
            cardPayments[transaction.transactionId]?.let { json.put("operations", JSONArray(it.operations.values)) }
            if (sbp && status == "THREEDS_CHALLENGE") {
                json.put("action", "SBP").put("sbp_params", JSONObject().put("qr_url", "https://qr.example/" + transaction.transactionId))
            }
            return Answer(200, JSONObject().put("transaction", json))
        }
    }

    private fun transactionJson(transaction: Transaction): JSONObject = JSONObject()
        .put("transaction_id", transaction.transactionId)
        .put("status", transaction.status)
        .put("version", transaction.version)

    private fun orderJson(order: Order): JSONObject {
        val items = JSONArray()
        order.items.forEach { item ->
            items.put(
                JSONObject()
                    .put("product_id", item.productId)
                    .put("title", item.title)
                    .put("quantity", JSONObject().put("count", item.count.toString()))
                    .put("unit_price", item.unitPrice.toPlainString())
                    .put("total", (item.unitPrice * BigDecimal(item.count)).toPlainString()),
            )
        }
        return JSONObject()
            .put("order_id", order.orderId)
            .put("checkout_order_id", order.orderId)
            .put("currency_code", order.currency)
            .apply { order.metadata?.let { put("metadata", it) } }
            .put("payment_method_rules", JSONObject().put("available", JSONArray(order.methods)))
            .apply { askedOf(order.orderId)?.let { if (it.email) put("required_fields", JSONObject().put("billing_contact", JSONObject().put("email", true))); if (it.tfaCode != null) put("is_prepayment", true) } }
            .put(
                "cart",
                JSONObject()
                    .put("items", items)
                    .put("total", JSONObject().put("amount", order.total.toPlainString())),
            )
    }

    // New card, TFA code, 3-DS and billing e-mail flows: what the test asks of an order's payment,
    // the card tokenization and the mobile payment calls, the TFA operations and the 3-DS page.

    /**
     * What the test asks of an order's payments: a new card's data (tokenized, then supplied), a
     * billing e-mail, a TFA code (the one it expects) and its cooldown in seconds.
     */
    class Asks(val cardData: Boolean = true, val email: Boolean = false, val tfaCode: String? = null, val tfaCooldown: Int = 5)

    private val asksByOrder = ConcurrentHashMap<String, Asks>()

    /** Card numbers whose payments ask for a 3-DS page. */
    private val threeDsCards: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** A transaction's card payment: the card data supplied for it and the challenges passed. */
    class CardPayment(val purchaseToken: String) {
        @Volatile var pan: String? = null
        @Volatile var bindCard: Boolean? = null
        @Volatile var tfaPassed = false
        @Volatile var threeDsPassed = false
        @Volatile var retryBudget = 3
        @Volatile var submitBudget = 3
        val codesTried: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
        val operations = ConcurrentHashMap<String, JSONObject>()
    }

    private val cardPayments = ConcurrentHashMap<String, CardPayment>()
    private val panByToken = ConcurrentHashMap<String, String>()

    /** Makes payments of the order for [paymentUrl] ask for what [asks] names. */
    fun ask(paymentUrl: String, asks: Asks) {
        asksByOrder[ordersByUrl.getValue(paymentUrl).orderId] = asks
    }

    /** Makes payments with the card [pan] ask for a 3-DS page. */
    fun needs3ds(pan: String) {
        threeDsCards += pan.filter(Char::isDigit)
    }

    /** The card payment of a transaction, if it is one. */
    fun cardPayment(transactionId: String): CardPayment? = cardPayments[transactionId]

    private fun askedOf(orderId: String): Asks? = asksByOrder[orderId]

    /** The challenge a transaction is at (its status and the fields that go with it), or null if none is left. */
    private fun challengeOf(transaction: Transaction): JSONObject? {
        val body = transaction.body
        if (body.optString("payment_method_type") != "CARD") return null
        val payment = cardPayments[transaction.transactionId]
            ?: CardPayment("purchase-" + transaction.transactionId).also {
                // A saved card needs no card data.
                if (body.optBoolean("is_new_card", false)) cardPayments[transaction.transactionId] = it else it.pan = body.optString("card_id")
            }
        val asks = askedOf(transaction.order.orderId) ?: return null
        return when {
            payment.pan == null && asks.cardData -> JSONObject().put("status", "CARD_DATA_REQUESTED").put("action", "TOKENIZE_CARD")
                .put("card_data_request_params", JSONObject().put("is_binding_enabled", !body.optBoolean("is_anonymous", true)).put("purchase_token", payment.purchaseToken))
            asks.tfaCode != null && !payment.tfaPassed -> {
                cardPayments.putIfAbsent(transaction.transactionId, payment)
                JSONObject().put("status", "PASSPORT_TFA_CHALLENGE").put(
                    "passport_tfa_params",
                    JSONObject().put("state", "tfa_challenge_code_waited").put("retry_budget", payment.retryBudget)
                        .put("submit_budget", payment.submitBudget).put("phone", "+7 *** ***-**-01").put("time_to_retry", asks.tfaCooldown),
                )
            }
            payment.pan in threeDsCards && !payment.threeDsPassed ->
                JSONObject().put("status", "THREEDS_CHALLENGE").put("action_url", baseUrl + "3ds/" + transaction.transactionId)
            else -> null
        }
    }

    /** POST v2/init_payment_tokenization_context: the tokenization context for a purchase token the pay API handed out. */
    private fun initTokenization(ex: HttpExchange): Answer {
        val token = JSONObject(ex.requestBody.use { String(it.readBytes()) }).optString("purchase_token")
        if (cardPayments.values.none { it.purchaseToken == token }) return error(404, "PURCHASE_NOT_FOUND")
        val uid = ex.requestHeaders.getFirst("X-Uid") ?: "0"
        return Answer(200, JSONObject().put("tokenization_context", JSONObject().put("uid", uid).put("login_id", "login-$uid").put("op", "tokenize").put("op_id", token)))
    }

    /** POST api/v2/tokenize: the card data (a number passing the check digit, a CVN) become a payment token and a CVN token. */
    private fun tokenize(ex: HttpExchange): Answer {
        val body = JSONObject(ex.requestBody.use { String(it.readBytes()) })
        val card = body.getJSONObject("data")
        val pan = card.getString("pan").filter(Char::isDigit)
        val luhn = pan.reversed().mapIndexed { i, c -> c.digitToInt().let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum()
        if (pan.length !in 13..19 || luhn % 10 != 0 || card.getString("cvn").length !in 3..4) return error(400, "INVALID_CARD")
        val pmd = "pmd-" + UUID.randomUUID().toString().take(8)
        panByToken[pmd] = pan
        return Answer(200, JSONObject().put("id", pmd).put("result", JSONObject().put("pmd", pmd).put("psd", "psd-" + pan.takeLast(4))))
    }

    /** POST v2/supply_payment_data: the tokenized card goes to the purchase it was asked for. */
    private fun supplyPaymentData(ex: HttpExchange): Answer {
        val body = JSONObject(ex.requestBody.use { String(it.readBytes()) })
        val payment = cardPayments.values.firstOrNull { it.purchaseToken == body.optString("purchase_token") }
            ?: return Answer(200, JSONObject().put("status", "failed").put("message_code", "PURCHASE_NOT_FOUND"))
        val data = body.getJSONObject("payment_method_data")
        val pan = panByToken[data.optString("data_token")]
            ?: return Answer(200, JSONObject().put("status", "failed").put("message_code", "UNKNOWN_TOKEN"))
        payment.bindCard = data.optBoolean("bind_card")
        payment.pan = pan
        return Answer(200, JSONObject().put("status", "success").put("message_code", "OK"))
    }

    /**
     * POST api/v1/transactions/{id}/operations/passport_tfa_submit_challenge ({"code"}) or
     * passport_tfa_retry_init_challenge: an operation the transaction then lists, FINISHED for the
     * expected code or a new code sent, FAILED otherwise.
     */
    private fun tfaOperation(ex: HttpExchange, transactionId: String, operation: String): Answer {
        val transaction = transactionsById[transactionId] ?: return error(404, "ORDER_NOT_FOUND_ERROR")
        val payment = cardPayments[transactionId] ?: return error(409, "NO_TFA_CHALLENGE")
        val expected = askedOf(transaction.order.orderId)?.tfaCode ?: return error(409, "NO_TFA_CHALLENGE")
        val finished = when (operation) {
            "passport_tfa_submit_challenge" -> {
                val code = JSONObject(ex.requestBody.use { String(it.readBytes()) }.ifBlank { "{}" }).optString("code")
                payment.codesTried += code
                (code == expected).also { if (it) payment.tfaPassed = true }
            }
            "passport_tfa_retry_init_challenge" -> (payment.retryBudget > 0).also { if (it) payment.retryBudget-- }
            else -> return error(404, "NOT_FOUND")
        }
        val id = "op-" + UUID.randomUUID().toString().take(8)
        payment.operations[id] = JSONObject().put("operation_id", id).put("status", if (finished) "FINISHED" else "FAILED")
        return Answer(200, JSONObject().put("operation_id", id))
    }

    /** GET 3ds/{id}: the 3-DS page; POST 3ds/{id} (its form) passes the challenge. */
    private fun threeDsPage(ex: HttpExchange) {
        val id = ex.requestURI.path.trim('/').split("/").last()
        val payment = cardPayments[id]
        if (payment != null && ex.requestMethod == "POST") payment.threeDsPassed = true
        val html = if (payment == null) "<html><body>unknown</body></html>"
        else if (payment.threeDsPassed) "<html><body>done</body></html>"
        else "<html><body><form method=\"post\" action=\"${baseUrl}3ds/$id\"><input name=\"code\"><button>Confirm</button></form></body></html>"
        val bytes = html.toByteArray()
        ex.responseHeaders.add("Content-Type", "text/html")
        ex.sendResponseHeaders(if (payment == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Answers with [handle]'s data as it is, for the services that send no Payload wrapper. */
    private fun plain(ex: HttpExchange, handle: () -> Answer) = send(ex, handle) { it.data }

    // Fast payment: the bank list and the bank logos.

    /** A bank that takes fast payments: its app is opened by [packageName]. */
    data class SbpBank(val memberId: String, val name: String, val nameRus: String, val issuerBank: String, val packageName: String?)

    /** The banks the bank list serves, the first [popular] of them as popular. */
    @Volatile
    var sbpBanks: List<SbpBank> = listOf(
        SbpBank("100000000001", "First Bank", "Первый банк", "FIRSTBANK", "bank.first.app"),
        SbpBank("100000000002", "Second Bank", "Второй банк", "SECONDBANK", "bank.second.app"),
        SbpBank("100000000003", "Third Bank", "Третий банк", "THIRDBANK", null),
    )

    @Volatile
    var popular: Int = 1

    /** GET api/v3/sbp_members: the banks, and the ids of the popular ones. */
    private fun sbpMembers(ex: HttpExchange): Answer {
        if (ex.requestMethod != "GET") return error(405, "BAD_REQUEST")
        val members = JSONArray()
        sbpBanks.forEach { bank ->
            members.put(
                JSONObject().put("member_id", bank.memberId).put("is_sbscr_supported", false).put("member_name", bank.name)
                    .put("member_name_rus", bank.nameRus).put("issuer_bank", bank.issuerBank)
                    .put("url_template", "https://qr.example/{qr}").put("package_name", bank.packageName ?: JSONObject.NULL),
            )
        }
        return Answer(200, JSONObject().put("sbp_members", members).put("popular_member_ids", JSONArray(sbpBanks.take(popular).map { it.memberId })))
    }

    /** GET web-api/mobile/v3/bank_logos: each served bank's logos by its issuer bank, under this server's address. */
    private fun bankLogos(ex: HttpExchange): Answer {
        if (ex.requestMethod != "GET") return error(405, "BAD_REQUEST")
        val logos = JSONObject()
        sbpBanks.forEach { bank ->
            val url = baseUrl + "logos/" + bank.issuerBank.lowercase()
            logos.put(bank.issuerBank, JSONObject().put("SHORT", JSONObject().put("LIGHT", "$url/short.png")).put("CIRCLE", JSONObject().put("LIGHT", "$url/circle.png")))
        }
        return Answer(200, logos)
    }

    private fun error(code: Int, message: String) = Answer(code, JSONObject().put("message", message))

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun answer(ex: HttpExchange, handle: () -> Answer) {
        ex.requestHeaders.getFirst("X-Session-Id")?.let { sessionIds += it }
        send(ex, handle) { answer ->
            JSONObject()
                .put("data", answer.data)
                .put("code", answer.code)
                .put("status", if (answer.code in 200..299) "success" else "fail")
        }
    }

    /** Sends [handle]'s answer (a 500 if it throws) as JSON, its body made by [body]. */
    private fun send(ex: HttpExchange, handle: () -> Answer, body: (Answer) -> Any) {
        val answer = try {
            handle()
        } catch (e: Exception) {
            error(500, "INTERNAL_ERROR")
        }
        val bytes = body(answer).toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(answer.code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** System property that, when set, replaces the pay API, mobile-payment and tokenization base URLs. */
        const val BASE_URL_PROPERTY = "ypay.baseUrl"
    }
}
