/*
 * Declares analytics events as singleton objects with a fixed event name and description. Events
 * that also implement Signal are sent to RUM by PaymentAnalyticsReporter as well as to metrica.
 */
package analytics.events

import com.yandex.pay.inapps.core.analytics.api.Signal
import app.text.MetricaEvent

internal abstract class AnalyticsEvent(
    override val name: String,
    override val additionalParams: Map<String, String> = emptyMap(),
    private val description: String,
): MetricaEvent() {

    object UnauthorizedOnboardingShown : AnalyticsEvent(
        name = "unauthorized_onboarding_shown",
        description = "Показали онбординг для неавторизованного пользователя",
    )

    /**
     * Because this event is a Signal, reportEvent also forwards it through the RUM reporter.
     */
    object UnauthorizedOnboardingCancelled : AnalyticsEvent(
        name = "unauthorized_onboarding_cancelled",
        description = "Пользователь смахнул онбординг",
    ), Signal
}
