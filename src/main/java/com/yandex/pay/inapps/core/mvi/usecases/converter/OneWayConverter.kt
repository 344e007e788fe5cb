/*
 * Empty interface that only carries two non-null type parameters, F and T.
 */
package com.yandex.pay.inapps.core.mvi.usecases.converter

interface OneWayConverter<F : Any, T : Any>
