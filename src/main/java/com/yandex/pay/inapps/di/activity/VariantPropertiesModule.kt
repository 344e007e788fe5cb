/*
 * An empty Dagger module that adds no bindings to the activity component.
 */
package com.yandex.pay.inapps.di.activity

import dagger.Module

@Module
internal interface VariantPropertiesModule
