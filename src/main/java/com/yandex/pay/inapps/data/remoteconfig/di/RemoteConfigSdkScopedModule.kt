package com.yandex.pay.inapps.data.remoteconfig.di

import dagger.Module

/**
 * Declares no bindings, so including it adds nothing to the graph.
 */
@Module
internal interface RemoteConfigSdkScopedModule
