/*
 * A closed set of split error kinds, TfaFailed or Unknown, neither carrying data.
 */
package com.yandex.pay.inapps.base.presentation.features.error.split.model

internal sealed interface SplitError {
    object TfaFailed : SplitError
    object Unknown : SplitError
}
