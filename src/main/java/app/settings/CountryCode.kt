package app.settings

/**
 * A country's code as the merchant names it, kept by name (written out and read back by name in the
 * parcels).
 */
@JvmInline
public value class CountryCode(public val name: String) {

    public companion object {
        /** The code written out earlier under [name]. */
        public fun valueOf(name: String): CountryCode = CountryCode(name)
    }
}
