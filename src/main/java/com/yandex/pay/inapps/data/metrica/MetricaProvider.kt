package com.yandex.pay.inapps.data.metrica

import app.factory.viewmodel.MetricaReporter2

/**
 * Something that can hand out the metrica reporter of its session.
 */
internal interface MetricaProvider {
    fun provideMetrica(): MetricaReporter2
}
