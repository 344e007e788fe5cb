/*
 * Declares a generic interface with no members, parameterized by T.
 */
package com.yandex.pay.inapps.base.presentation.features.cardsflow.cardbindingflow.addcard.utils.validators

interface Validator<T>
