package clock

/**
 * Global clock provider to be used within the library.
 */
object Clock {
    private var nowProvider: () -> Long = System::currentTimeMillis

    /**
     * Reads the provider on every call, so each result is current.
     */
    fun now(): Long = nowProvider()
}
