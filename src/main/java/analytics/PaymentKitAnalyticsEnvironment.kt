package analytics

/**
 * The analytics environment the base graph is created for; bound as an instance when the graph is
 * built.
 */
enum class PaymentKitAnalyticsEnvironment {
    PRODUCTION,
    TESTING,
}
