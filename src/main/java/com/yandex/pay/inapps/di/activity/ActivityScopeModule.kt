package com.yandex.pay.inapps.di.activity

import android.content.Context
import app.snackbar.SnackbarEventChannel
import com.yandex.pay.inapps.base.core.contracts.IPerfomanceLogger
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataObserver
import com.yandex.pay.inapps.base.data.middleware.update.MiddlewaresUpdateTrigger
import com.yandex.pay.inapps.core.di.scopes.ActivityScope
import com.yandex.pay.inapps.domain.repositories.paymentresult.IPaymentResultRepository
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies
import com.yandex.pay.inapps.feature.nfc.api.NfcFeatureDependencies
import dagger.Binds
import dagger.Module
import dagger.Provides
import environment.Environment
import metrics.OrientationTimesLogger
import middleware.MiddlewaresUpdater
import payment.cache.CachedPaymentStore
import payment.result.PaymentResultRepositoryImpl

/**
 * What lives as long as the payment screen: its snackbar channel, the payment result, and the
 * screen itself as the dependencies of the login and NFC features.
 */
@Module
internal interface ActivityScopeModule {
    @Binds
    fun bindAuthDependencies(component: YPayActivityComponentImpl): InitAuthDependencies

    @Binds
    fun bindNfcDependencies(component: YPayActivityComponentImpl): NfcFeatureDependencies

    @Binds
    fun bindSnackbarEmitter(channel: SnackbarEventChannel): SnackbarDataEmitter

    @Binds
    fun bindSnackbarObserver(channel: SnackbarEventChannel): SnackbarDataObserver

    @Binds
    fun bindPaymentResults(repository: PaymentResultRepositoryImpl): IPaymentResultRepository

    @Binds
    fun bindPerformanceLogger(logger: OrientationTimesLogger): IPerfomanceLogger

    @Binds
    fun bindMiddlewaresUpdateTrigger(updater: MiddlewaresUpdater): MiddlewaresUpdateTrigger

    companion object {
        @Provides
        @ActivityScope
        fun provideSnackbarChannel(): SnackbarEventChannel = SnackbarEventChannel()

        @Provides
        @ActivityScope
        fun providePaymentResults(): PaymentResultRepositoryImpl = PaymentResultRepositoryImpl()

        @Provides
        fun provideCachedPayments(context: Context, environment: Environment): CachedPaymentStore =
            CachedPaymentStore(context, environment)
    }
}
