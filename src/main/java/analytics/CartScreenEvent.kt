package analytics

/**
 * Each cart event is a parameterless singleton. Its description is handed on to PaymentSignal
 * together with the name and an empty parameter map.
 */
abstract class CartScreenEvent(
    override val name: String,
    override val additionalParams: Map<String, String> = emptyMap(),
    private val description: String,
) : PaymentSignal(name, additionalParams, description) {
    /** The event is about showing cart screen after user's action*/
    object CartShowScreen : CartScreenEvent(
        name = "cart_show_screen",
        description = "Пользователь открыл экран корзины"
    )

    /** The event is about closing cart screen after user's action*/
    object CartCloseScreen : CartScreenEvent(
        name = "cart_close_screen",
        description = "Пользователь закрыл экран корзины"
    )
}
