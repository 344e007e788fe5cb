/*
 * Declares AdapterContract, an internal interface with no members.
 */
package com.yandex.pay.inapps.base.presentation.features.payment.adapter

internal interface AdapterContract
