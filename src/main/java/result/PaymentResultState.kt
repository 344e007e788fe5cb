package result

/**
 * The payment failure screen: which failure it shows, whether its content is ready, its texts and
 * icon (resource ids) and the session id the user can copy.
 */
internal data class PaymentResultState(
    val errorKind: ErrorKind,
    val viewType: ContentType,
    val titleRes: Int?,
    val subtitleRes: Int?,
    val iconRes: Int?,
    val sessionId: String?,
) {
    enum class ErrorKind { NONE, ERROR, REPEAT_PAYMENT_ERROR }

    enum class ContentType { LOADING, CONTENT }

    companion object {
        fun initial() = PaymentResultState(
            errorKind = ErrorKind.NONE,
            viewType = ContentType.LOADING,
            titleRes = null,
            subtitleRes = null,
            iconRes = null,
            sessionId = null,
        )
    }
}
