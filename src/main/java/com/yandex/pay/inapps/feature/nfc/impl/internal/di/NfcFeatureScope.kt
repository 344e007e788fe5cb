package com.yandex.pay.inapps.feature.nfc.impl.internal.di

import javax.inject.Scope

/**
 * One instance per NfcFeatureComponent.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class NfcFeatureScope
