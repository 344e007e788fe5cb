/*
 * Defines the closed set of payment-flow analytics events, each a MetricaEvent carrying a fixed
 * snake_case event name and a string-to-string parameter map. Steps without data are singleton
 * objects with an empty map, while steps that carry data are data classes that turn their
 * constructor values into map entries with toString. Most cases also implement Signal;
 * RemovePaymentSession, LoadSuccessPaymentData, FailedOpenSuccessPaymentScreen, ClosePaymentForm,
 * PayAuth, PaymentTransactionFailureScreenShown and OrientationTimes do not, so code that accepts
 * only Signal cannot receive them. Being sealed, every subtype lives here, so a when over
 * PaymentSignal can be exhaustive.
 */
package analytics

import app.text.MetricaEvent
import com.yandex.pay.inapps.core.analytics.api.Signal

/**
 * description is only a constructor argument, not a property, so instances do not expose it; only
 * name and params reach the MetricaEvent members.
 */
sealed class PaymentSignal(
    override val name: String,
    params: Map<String, String>,
    description: String
) : MetricaEvent() {
    /**
     * Exposes the map each subclass builds at construction, so a data-class instance's parameters
     * are fixed by its constructor values.
     */
    override val additionalParams: Map<String, String> = params

    /**
     * The flag is sent as the text "true" or "false"; as a private data-class property it still
     * drives equals and hashCode, so two instances with the same flag compare equal.
     */
    data class CreatePaymentSession(private val isInternalSession: Boolean) : PaymentSignal(
        "create_payment_session",
        mapOf("is_internal_session" to isInternalSession.toString()),
        "Платежная сессия создана"
    ), Signal
    data class AuthorizationChecked(private val isAuthorized: Boolean) : PaymentSignal(
        "authorization_checked",
        mapOf("is_authorized" to isAuthorized.toString()),
        "Проверена авторизация пользователя"
    ), Signal
    object RemovePaymentSession : PaymentSignal(
        "remove_payment_session",
        emptyMap(),
        "Платежная сессия удалена"
    )
    object InitWebViewForm : PaymentSignal(
        "init_web_view_form",
        emptyMap(),
        "Форма открывается в вебвью."
    ), Signal
    object StartLoadWebViewForm : PaymentSignal(
        "start_load_web_view_form",
        emptyMap(),
        "Форма загружается в вебвью."
    ), Signal
    /**
     * Carries the load outcome, unlike the init and start events before it, so each report holds
     * its own result.
     */
    data class FinishLoadWebViewForm(private val isSuccess: Boolean) : PaymentSignal(
        "finish_load_web_view_form",
        mapOf("is_success" to isSuccess.toString()),
        "Форма загрузилась в webview"
    ), Signal
    object OpenUrlFromWebViewForm : PaymentSignal(
        "open_url_from_web_view_form",
        emptyMap(),
        "Форма обработала запрос на открытие URL"
    ), Signal
    object ReloginFromWebViewForm : PaymentSignal(
        "relogin_from_web_view_form",
        emptyMap(),
        "Форма обработала запрос на смену аккаунта"
    ), Signal
    object LoadPaymentForm : PaymentSignal(
        "load_payment_form",
        emptyMap(),
        "Платежная форма загружается"
    ), Signal
    object CancelLoadPaymentForm : PaymentSignal(
        "cancel_load_payment_form",
        emptyMap(),
        "Загрузка формы отменена"
    ), Signal
    object ErrorLoadPaymentForm : PaymentSignal(
        "error_load_payment_form",
        emptyMap(),
        "Ошибка загрузки платежной формы"
    ), Signal
    object LoadSuccessPaymentData : PaymentSignal(
        "load_success_payment_data",
        emptyMap(),
        "Загрузка данных уже оплаченного заказа"
    )
    object OpenSuccessPaymentScreen : PaymentSignal(
        "open_success_payment_screen",
        emptyMap(),
        "Открыт экран успешной оплаты, тк платежная ссылка уже оплачена"
    ), Signal
    object FailedOpenSuccessPaymentScreen : PaymentSignal(
        "failed_open_success_payment_screen",
        emptyMap(),
        "Не удалось открыть экран успешной оплаты"
    )
    object CancelPaymentForm : PaymentSignal(
        "cancel_payment_form",
        emptyMap(),
        "Оплата на платежной форме отменена"
    ), Signal
    object StartPaymentForm : PaymentSignal(
        "start_payment_form",
        emptyMap(),
        "Платежная форма открыта"
    ), Signal
    object ClosePaymentForm : PaymentSignal(
        "close_payment_form",
        emptyMap(),
        "Платежная форма закрыта"
    )
    object PaySuccess : PaymentSignal(
        "pay_success",
        emptyMap(),
        "Платеж прошел успешно"
    ), Signal
    object PayCancel : PaymentSignal(
        "pay_cancel",
        emptyMap(),
        "Платеж отменен"
    ), Signal
    object PayFailure : PaymentSignal(
        "pay_failure",
        emptyMap(),
        "Платеж завершен с ошибкой"
    ), Signal
    /**
     * PayError(false) yields the map is_user_error to "false".
     */
    data class PayError(private val isUserError: Boolean) : PaymentSignal(
        "pay_error",
        mapOf("is_user_error" to isUserError.toString()),
        "Ошибка во время проведения платежа"
    ), Signal
    object PayAuth : PaymentSignal(
        "pay_auth",
        emptyMap(),
        "Требуется переавторизация"
    )
    object PaymentTransactionSuccessScreenShown : PaymentSignal(
        "payment_transaction_success_screen_shown",
        emptyMap(),
        "Пользователь увидел экран успеха транзакции"
    ), Signal
    object PaymentTransactionFailureScreenShown : PaymentSignal(
        "payment_transaction_failure_screen_shown",
        emptyMap(),
        "Пользователь увидел экран неуспеха транзакции"
    )
    /**
     * Both durations are stringified unchanged, e.g. OrientationTimes(1200, 300) gives
     * portrait_time "1200" and landscape_time "300"; nothing here converts units.
     */
    data class OrientationTimes(
        private val portraitTime: Long,
        private val landscapeTime: Long
    ) : PaymentSignal(
        "screen_orientation_times",
        mapOf("portrait_time" to portraitTime.toString(), "landscape_time" to landscapeTime.toString()),
        "Время сессий в различных вариантах ориентации экрана"
    )
}
