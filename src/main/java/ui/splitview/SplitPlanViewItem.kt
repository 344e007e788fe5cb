package ui.splitview

import com.yandex.pay.inapps.feature.splitview.anim.AnimatedItemState

/**
 * A split plan row of the plans list.
 */
internal interface SplitPlanViewItem : AnimatedItemState
