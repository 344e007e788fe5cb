package com.yandex.pay.inapps.feature.nfc.impl.internal.di

import dagger.Module

/**
 * Declares no bindings of its own.
 */
@Module
interface NfcFeatureModule
