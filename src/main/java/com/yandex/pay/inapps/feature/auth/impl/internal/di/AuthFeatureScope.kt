package com.yandex.pay.inapps.feature.auth.impl.internal.di

import javax.inject.Scope

/**
 * One instance per AuthFeatureComponent.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class AuthFeatureScope
