/*
 * Empty interface that only carries three non-null type parameters: P, F and T.
 */
package com.yandex.pay.inapps.core.mvi.usecases.converter

interface OneWayParamConverter<P : Any, F : Any, T : Any>
