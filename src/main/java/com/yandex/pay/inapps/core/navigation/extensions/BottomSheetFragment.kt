/*
 * Mixin of Fragment extensions for screens shown inside a bottom sheet. They walk up the
 * parentFragment chain to find the holder, size the root view, and install height-based shared
 * element transitions. getHolder throws when no ancestor is a holder, and findHolder and hasHolder
 * turn that into null and false.
 */
package com.yandex.pay.inapps.core.navigation.extensions

import android.view.View
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetContainerHolder
import app.res.dimens.DimenIds
import app.resourceids.DrawableIds
import ui.transition.HeightTransition
import ui.utils.getUsableHeight

/**
 * Расширения для фрагментов, отображаемых внутри [BottomSheetContainerHolder].
 */
interface BottomSheetFragment {

    /**
     * Catches only IllegalStateException, which getHolder throws when the chain holds no holder.
     */
    fun Fragment.findHolder(): BottomSheetContainerHolder? {
        return try {
            getHolder()
        } catch (e: IllegalStateException) {
            null
        }
    }

    // Ищет ближайший родительский фрагмент, который является BottomSheetContainerHolder
    fun Fragment.getHolder(): BottomSheetContainerHolder = let {
        // The walk starts from the fragment itself, so a fragment that is a holder returns itself.
        var loopFragment: Fragment? = it
        while (loopFragment != null && loopFragment !is BottomSheetContainerHolder) {
            loopFragment = loopFragment.parentFragment
        }
        return@let (loopFragment) as? BottomSheetContainerHolder ?: throw IllegalStateException("Fragment is not a child of BottomSheetContainerHolder")
    }

    fun Fragment.hasHolder() = findHolder() != null

    fun Fragment.applyFullHeight(rootView: View) = rootView.updateLayoutParams {
        // For example, a usable height of 2000 px and an offset of 96 px give a root height of
        // 1904 px.
        height = getUsableHeight() - resources.getDimensionPixelSize(DimenIds.bottomSheetTopOffset)
    }

    /**
     * Both resolvers call getHolder only when the transition asks for it, so a missing holder
     * throws then and not during setup.
     */
    fun Fragment.setupTransitions() {
        sharedElementEnterTransition = HeightTransition(
            bottomSheetContainerHolderResolver = { getHolder() },
        )
        sharedElementReturnTransition = HeightTransition(
            showAnimatorId = DrawableIds.enterAnimation,
            hideAnimatorId = DrawableIds.exitAnimation,
            bottomSheetContainerHolderResolver = { getHolder() },
        )
    }
}
