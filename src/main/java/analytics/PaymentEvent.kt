/*
 * Defines the analytics events for the URL-flow payment process. Each nested data class fixes its
 * event name and Russian description, and builds its parameter map once at construction. The base
 * constructor hands that map to PaymentSignal as `params`. Every event tags "payment_type" with
 * "url_flow". All but the start event add "time_from_begin", written from a Long by string
 * template.
 */
package analytics

abstract class PaymentEvent(
    override val name: String,
    override val additionalParams: Map<String, String>,
    private val description: String,
) : PaymentSignal(
    name = name,
    params = additionalParams,
    description = description,
) {
    /**
     * `value` is the exact string written into the start event's "payment_method" parameter, so
     * SBP is sent as "sbp".
     */
    enum class PaymentMethod(val value: String) {
        CARD("card"),
        SBP("sbp")
    }

    /**
     * `value` becomes the "split_type" parameter, so BNPL_SPLIT is sent as "bnpl_split".
     */
    enum class SplitType(val value: String) {
        NO_SPLIT("no_split"),
        BNPL_SPLIT("bnpl_split")
    }

    /**
     * This is the only event that carries split type and payment method and no elapsed time. For
     * example, (NO_SPLIT, CARD) yields payment_type=url_flow, split_type=no_split and
     * payment_method=card.
     */
    data class EventPaymentProcessStarted(
        private val splitType: SplitType,
        private val paymentMethod: PaymentMethod,
    ) : PaymentEvent(
        name = "payment_process_started",
        additionalParams = mapOf(
            "payment_type" to "url_flow",
            "split_type" to splitType.value,
            "payment_method" to paymentMethod.value,
        ),
        description = "Начат процесс оплаты"
    )

    /**
     * The same time-only parameter shape is repeated by the challenge, fingerprinting,
     * finish-loading, tfa and new-SBP-token events; for example, time 1500 becomes "1500".
     */
    data class EventBillingEmailRequest(private val time: Long) : PaymentEvent(
        name = "payment_process_billing_email_request",
        additionalParams = mapOf(
            "payment_type" to "url_flow",
            "time_from_begin" to "$time"
        ),
        description = "Запрашиваем почту пользователя для чека"
    )

    data class EventPaymentProcessChallenge(private val time: Long) : PaymentEvent(
        name = "payment_process_challenge",
        additionalParams = mapOf(
            "payment_type" to "url_flow",
            "time_from_begin" to "$time"
        ),
        description = "Начался челлендж пользователя"
    )

    data class EventPaymentProcessFingerprinting(private val time: Long) : PaymentEvent(
        name = "payment_process_fingerprinting",
        additionalParams = mapOf(
            "payment_type" to "url_flow",
            "time_from_begin" to "$time"
        ),
        description = "Началась проверка отпечатка фингерпринтинг"
    )

    data class EventPaymentProcessFinishLoading(private val time: Long) : PaymentEvent(
        name = "payment_process_finish_loading",
        additionalParams = mapOf(
            "payment_type" to "url_flow",
            "time_from_begin" to "$time"
        ),
        description = "Завершаем процесс оплаты"
    )

    /**
     * Adds "is_success" rendered as "true" or "false" next to the elapsed time.
     */
    data class EventPaymentProcessFinished(
        private val time: Long,
        private val isSuccess: Boolean
    ) : PaymentEvent(
        name = "payment_process_finished",
        additionalParams = mapOf(
            "payment_type" to "url_flow",
            "time_from_begin" to "$time",
            "is_success" to "$isSuccess"
        ),
        description = "Процесс оплаты завершен"
    )

    data class EventPaymentTfaCodeChallenge(private val time: Long) : PaymentEvent(
        name = "payment_process_tfa_code_challenge",
        additionalParams = mapOf(
            "payment_type" to "url_flow",
            "time_from_begin" to "$time"
        ),
        description = "Начался tfa челлендж"
    )

    data class NewSbpPaymentTokenChallenge(private val time: Long) : PaymentEvent(
        name = "payment_process_new_sbp_token_challenge",
        additionalParams = mapOf(
            "payment_type" to "url_flow",
            "time_from_begin" to "$time"
        ),
        description = "Начался челлендж оплаты новым счетом сбп"
    )
}
