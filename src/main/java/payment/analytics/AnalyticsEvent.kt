package payment.analytics

import app.text.MetricaEvent

/**
 * name is the fixed name, and params are empty unless a subclass passes them. description is
 * not part of either.
 */
internal sealed class AnalyticsEvent(
    override val name: String,
    override val additionalParams: Map<String, String> = emptyMap(),
    val description: String,
): MetricaEvent() {

    object AuthorizationRequested: AnalyticsEvent(
        name = "authorization_requested",
        description = "Запрос авторизации",
    )

    object UserChangeAttempt: AnalyticsEvent(
        name = "user_change_attempt",
        description = "Переход на экран авторизации после тапа на аватар",
    )

    object AuthorizationHappenedGranted: AnalyticsEvent(
        name = "authorization_happened_granted",
        description = "Авторизация прошла успешно",
    )

    object AuthorizationHappenedCancelled: AnalyticsEvent(
        name = "authorization_happened_cancelled",
        description = "Авториазция отменена",
    )
}
