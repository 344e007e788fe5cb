package environment

/**
 * The backend environment a session talks to.
 */
enum class Environment {
    DEV,
    SANDBOX,
    PROD,
}
