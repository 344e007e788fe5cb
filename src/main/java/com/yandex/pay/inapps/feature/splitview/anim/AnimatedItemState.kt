package com.yandex.pay.inapps.feature.splitview.anim

/**
 * An entry of an animated list; entries with the same label are the same entry.
 */
interface AnimatedItemState {
    val label: String
}
