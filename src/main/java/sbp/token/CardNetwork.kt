package sbp.token

/**
 * The payment network of a card by the name the backend gives it (`card_network`). Kept by name,
 * so a network the app has no name for still travels through parcels and screens unchanged.
 */
@JvmInline
public value class CardNetwork(public val name: String) {

    public companion object {
        /** The network the backend names [value]. */
        public fun of(value: String): CardNetwork = CardNetwork(value)

        /** The network written out earlier under [name]. */
        public fun valueOf(name: String): CardNetwork = CardNetwork(name)
    }
}
