/*
 * Turns a payment result's invoice id into a Maybe<Long>, empty when NonEmptyString.of2 or
 * MiscUtils.parseLong yields none.
 */
package com.privonor.android.mobile;

import com.privonor.android.payments.XPayments;

/* package */ final class PrivonorUtils {
    static Maybe<Long> extractInvoiceIdFromResult(XPayments.Result result) {
        return NonEmptyString.of2(result.getInvoiceId())
            .flatMap(s -> MiscUtils.parseLong(s.getString()));
    }
}
