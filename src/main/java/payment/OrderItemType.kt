package payment

/**
 * The kind of an order item as the merchant names it, kept by name (written out and read back by
 * name in the parcels).
 */
@JvmInline
public value class OrderItemType(public val name: String) {

    public companion object {
        /** The kind written out earlier under [name]. */
        public fun valueOf(name: String): OrderItemType = OrderItemType(name)
    }
}
