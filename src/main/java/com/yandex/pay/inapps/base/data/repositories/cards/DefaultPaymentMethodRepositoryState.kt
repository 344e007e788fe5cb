/*
 * Declares an empty interface with no members, so it serves only as a type.
 */
package com.yandex.pay.inapps.base.data.repositories.cards

interface DefaultPaymentMethodRepositoryState
