package analytics

/**
 * Being sealed, this class has only the two objects below, so a when over them needs no else
 * branch. Both record a screen that contradicts the transaction state.
 */
sealed class PaymentResultScreen(
    override val name: String,
    private val description: String,
    override val additionalParams: Map<String, String> = emptyMap()
) : PaymentSignal(name, additionalParams, description) {

    /** User opened screen with error message but payment's state is not explicitly failed*/
    object PaymentResultFailWrongState : PaymentResultScreen(
        name = "payment_result_fail_wrong_state",
        description = "Пользователь попал на экран ошибки оплаты, но состояние транзакции не является ошибкой"
    )

    /** User opened screen with success payment message but payment's state is not explicitly paid*/
    object PaymentResultFailSuccessState : PaymentResultScreen(
        name = "payment_result_fail_success_state",
        description = "Пользователь попал на экран успешной оплаты, но состояние транзакции не является успешным"
    )
}
