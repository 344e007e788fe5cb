/*
 * Stand-in data for part R's pay service (see PayServer): what the server is started with.
 * Amounts are in minor units (kopecks); bonuses are whole points, one point pays one rouble.
 */
package stubs.partr

/** A product of the app's catalogue. [type]: CONSUMABLE, NON_CONSUMABLE or SUBSCRIPTION. */
data class CatalogProduct(
    val id: String,
    val type: String,
    val title: String,
    val price: Int,
    val description: String = title,
    val imageUrl: String = "",
    val currency: String = "RUB",
    /** For subscriptions: the billing period (ISO-8601, e.g. P1M) and optional trial/promo tariffs. */
    val period: String? = null,
    val tariffs: List<Tariff> = emptyList(),
)

/** One tariff of a subscription; [tariffType] TRIAL, PROMO or STANDARD, [periodType] DAY, WEEK, MONTH or YEAR. */
data class Tariff(val price: Int, val periodType: String, val duration: Int, val tariffType: String)

/** A loyalty coupon the user holds: [nominal] is taken off the amount. */
data class Coupon(
    val id: String,
    val nominal: Int,
    val segment: String = "SMART",
    val startDate: String = "2026-01-01T00:00:00Z",
    val endDate: String = "2027-12-31T23:59:59Z",
)

/** A card saved for the user. */
data class SavedCard(val id: String, val maskedNumber: String, val paymentSystem: String = "MIR")

/** A fast-payment binding to the user's bank account. */
data class SbpBinding(val bindingId: String, val bankName: String, val bankLogo: String = "", val paymentSystemLogo: String = "")

/** A bank app that pays fast-payment links: found by [packageName], opened through [schema]. */
data class BankApp(val name: String, val packageName: String, val schema: String, val logoUrl: String = "")

/** What the pay service knows about the app and its users when it starts. */
data class PayCatalog(
    val applicationId: String,
    val products: List<CatalogProduct>,
    /** The package the app must ask from (null: any). */
    val packageName: String? = null,
    /** The price of the app itself (0: the app is not sold). */
    val applicationPrice: Int = 0,
    val applicationTitle: String = "Application",
    /** false: the session carries an empty pay token, i.e. the app may not take payments. */
    val paymentsEnabled: Boolean = true,
    val sandbox: Boolean = false,
    val loyaltyEnabled: Boolean = true,
    val coupons: List<Coupon> = emptyList(),
    val bonusPoints: Int = 0,
    val savedCards: List<SavedCard> = emptyList(),
    val sbpBindings: List<SbpBinding> = emptyList(),
    val bankApps: List<BankApp> = emptyList(),
    /** Loyalty segments the user subscribes to (answered by the loyalty-subscriptions path). */
    val loyaltySegments: List<String> = emptyList(),
)
