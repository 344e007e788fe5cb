/*
 * Declares an internal interface with no members, so implementers owe nothing.
 */
package com.yandex.pay.inapps.base.presentation.features.creditsplit

internal interface CreditSplitLegalProvider {
}
