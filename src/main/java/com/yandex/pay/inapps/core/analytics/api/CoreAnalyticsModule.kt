/*
 * An empty Dagger module interface that declares no bindings or provisions.
 */
package com.yandex.pay.inapps.core.analytics.api

import dagger.Module

@Module
interface CoreAnalyticsModule
