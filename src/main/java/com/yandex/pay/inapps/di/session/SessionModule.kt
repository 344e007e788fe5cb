package com.yandex.pay.inapps.di.session

import android.content.Context
import android.content.SharedPreferences
import environment.Environment
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.SessionConfig
import com.yandex.pay.inapps.YPayApiEnvironment
import analytics.ConfigSynced
import app.factory.viewmodel.MetricaReporter2
import app.merchant.PaymentTokenFactory
import form.FormIdHolder
import com.yandex.pay.inapps.app.remoteconfig.RemoteSettingsSource
import app.remoteconfig.RetryPolicyProviderImpl
import app.remoteconfig.SessionState
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.core.remoteconfig.RemoteConfig
import com.yandex.pay.inapps.data.remoteconfig.RetriesPolicyProvider
import com.yandex.pay.inapps.data.remoteconfig.metrica.RemoteConfigReporter
import values.SessionId
import dagger.Module
import dagger.Provides

/**
 * @suppress
 * Dagger module for session dependencies.
 */
@Module
internal interface SessionModule {

    companion object SessionProviders {

        @Provides
        @JvmStatic
        fun provideRetriesPolicy(remoteConfigImpl: RemoteConfig): RetriesPolicyProvider {
            return RetryPolicyProviderImpl(remoteConfigImpl)
        }

        @Provides
        @JvmStatic
        fun createGenerator(generator: RemoteSettingsSource): FormIdHolder {
            return FormIdHolder(generator)
        }

        @Provides
        @JvmStatic
        fun provideMerchantData(config: BaseConfig): MerchantData {
            return config.merchantData
        }

        @Provides
        @JvmStatic
        fun createMerchantIdHolder(config: SessionConfig): SessionState {
            // SessionState receives the raw merchant id string, not the MerchantId wrapper.
            return SessionState(config.merchantId.value)
        }

        @Provides
        @JvmStatic
        fun provideSessionConfig(config: BaseConfig, sessionId: SessionId): SessionConfig {
            // The merchant id is rewrapped from the raw value in merchantData, and the session id
            // comes from the SessionId binding.
            return SessionConfig(
                sessionId = sessionId.value,
                merchantId = MerchantId(config.merchantData.id.value),
                environment = when (config.options) {
                    // Only PROD maps to the production API. Every other Environment value falls
                    // back to SANDBOX.
                    Environment.PROD -> YPayApiEnvironment.PROD
                    else -> YPayApiEnvironment.SANDBOX
                }
            )
        }

        /**
         * This provider has no scope annotation, so each injection of SessionId calls
         * createPaymentToken again.
         */
        @Provides
        @JvmStatic
        fun provideSessionId(
            sessionIdGenerator: PaymentTokenFactory,
        ): SessionId = sessionIdGenerator.createPaymentToken()

        /**
         * The file name includes the environment name, for example "YandexPay_PROD", so each
         * environment keeps its own preferences. Renaming an enum constant points it at a
         * different file.
         */
        @Provides
        @JvmStatic
        fun provideSharedPreferences(
            context: Context,
            payEnvironment: Environment,
        ): SharedPreferences = context.getSharedPreferences(
            "YandexPay_${payEnvironment.name}",
            Context.MODE_PRIVATE,
        )

        @Provides
        @JvmStatic
        fun provideRemoteConfigReporter(metrica: MetricaReporter2): RemoteConfigReporter {
            // Adapts the reporter to Metrica. Note that ConfigSynced takes isSuccess first, the
            // reverse of report's parameter order.
            return object : RemoteConfigReporter {
                override fun report(syncTimeMs: Long, isSuccess: Boolean) {
                    metrica.reportEvent(ConfigSynced(isSuccess, syncTimeMs))
                }
            }
        }

        @Provides
        @JvmStatic
        fun providePayEnvironment(config: BaseConfig): Environment = config.options
    }
}
