package com.yandex.pay.inapps.di.modules

import dagger.Module

/**
 * @suppress
 * Dagger module for base SDK dependencies providers.
 */
@Module
internal interface SdkModule
