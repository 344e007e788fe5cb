package com.yandex.pay.inapps.di.session

import dagger.Module

/**
 * @suppress
 * Dagger module for session dependencies.
 */
@Module
internal interface MiddlewareModule
