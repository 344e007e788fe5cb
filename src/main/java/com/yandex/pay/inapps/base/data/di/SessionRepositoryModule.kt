/*
 * Dagger module declared as an empty public interface, with no bindings or included modules of its
 * own.
 */
package com.yandex.pay.inapps.base.data.di

import dagger.Module

@Module
public interface SessionRepositoryModule
