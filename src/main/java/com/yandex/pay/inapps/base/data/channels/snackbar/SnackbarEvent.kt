/*
 * A snackbar event is either Show, which holds a title resource, format args, a duration and an
 * optional subtitle and icon, or Discard, keyed by a title resource.
 */
package com.yandex.pay.inapps.base.data.channels.snackbar

import app.resourceids.IconIds
import strings.StringRes

internal sealed interface SnackbarEvent {

    data class Show(
        val titleRes: Int,
        val titleArgs: List<Any> = listOf(),
        val duration: Int = -1,
        val subtitleRes: Int? = null,
        val iconRes: Int? = null
    ) : SnackbarEvent

    data class Discard(
        val titleRes: Int
    ) : SnackbarEvent

    companion object {

        /**
         * Uses duration -1, the same as Show's default, and leaves titleArgs empty and subtitleRes
         * null.
         */
        fun createDefaultShow() = Show(
            titleRes = StringRes.defaultTitle,
            duration = -1,
            iconRes = IconIds.iconLowerX,
        )
    }
}
