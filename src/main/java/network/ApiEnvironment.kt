package network

/**
 * The backend a request goes to; NetworkRouter picks the Network registered for it.
 */
enum class ApiEnvironment {
    Pay,
    Trust,
    MobPayment,
}
