/*
 * Child graph for one payment session: SdkModule hands its Factory to
 * PaymentSessionControllerImpl, and each create call binds a session key and a BaseConfig from
 * which the listed modules derive the rest. The properties are the session's entry points.
 */
package com.yandex.pay.inapps.di.session

import environment.Environment
import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.SessionConfig
import app.factory.auth.OrderResultsUseCase
import app.factory.viewmodel.MetricaReporter2
import com.yandex.pay.inapps.base.core.contracts.ISessionLifecycleObserver
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.base.di.AppDispatchers
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import com.yandex.pay.inapps.di.activity.YPayActivityComponentImpl
import app.network.di.NetworkModule
import app.network.di.PaymentApiModule
import com.yandex.pay.inapps.data.remoteconfig.di.RemoteConfigModule
import com.yandex.pay.inapps.base.network.di.NetworkMediationModule
import dagger.BindsInstance
import dagger.Subcomponent

/**
 * @suppress
 */
@SessionScope
@Subcomponent(modules = [SessionModule::class, ProcessingModule::class, NetworkMediationModule::class, RemoteConfigModule::class, PaymentApiModule::class, NetworkModule::class])
internal interface SessionComponent {

    /**
     * Session-scoped, so every reader shares the one reporter that also stamps events with this
     * session's id.
     */
    val metrica: MetricaReporter2

    val activityComponentFactory: YPayActivityComponentImpl.Factory

    /**
     * Unscoped: each read builds a new use case, but all of them share the session's order cache.
     */
    val paymentRepository: OrderResultsUseCase

    val dispatcher: AppDispatchers

    val lifecycleObserver: ISessionLifecycleObserver

    /**
     * Rebuilt from BaseConfig on each read, yet always with the same scoped session id.
     */
    val sessionConfig: SessionConfig

    val payEnvironment: Environment

    /**
     * @suppress
     * Factory which is used for [SessionComponent] creation.
     */
    @Subcomponent.Factory
    interface Factory {

        /**
         * Method which is used for [SessionComponent] creation.
         * @param sessionKey - key used in the hash to distinct payment sessions
         * @param config - merchant configuration.
         * @return Session component implementation.
         */
        fun create(
            @BindsInstance sessionKey: PaymentSessionKey,
            @BindsInstance config: BaseConfig,
        ): SessionComponent
    }
}
