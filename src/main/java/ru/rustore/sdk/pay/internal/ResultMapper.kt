/*
 * Maps an active payment method through ProductTypeMapper.map to its result.
 */
package ru.rustore.sdk.pay.internal

private val ResultMapper = { method: ActivePaymentMethod -> ProductTypeMapper.map(method) }
