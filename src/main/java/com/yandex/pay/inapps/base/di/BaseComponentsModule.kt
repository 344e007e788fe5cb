package com.yandex.pay.inapps.base.di

import dagger.Module

/**
 * Declares no bindings, so any graph that includes it gets nothing from it.
 */
@Module
interface BaseComponentsModule
