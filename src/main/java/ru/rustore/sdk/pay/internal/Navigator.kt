package ru.rustore.sdk.pay.internal

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

/**
 * Moves the pay sheet between its screens in the host's pay_container.
 */
internal class Navigator(private val fragmentManager: FragmentManager) {

    /** Sets what every screen change shares: the sheet's own enter and exit animations. */
    fun prepareTransaction(transaction: FragmentTransaction) {
        transaction.setCustomAnimations(R.anim.sdk_pay_anim_fade_in_move_up, R.anim.sdk_pay_anim_fade_out)
    }

    /** Shows [fragment] by [action] (which puts it into the container) and commits. */
    fun replaceFragment(fragment: Fragment, action: (FragmentTransaction) -> Unit) {
        val transaction = fragmentManager.beginTransaction()
        action(transaction)
        transaction.commitAllowingStateLoss()
    }
}
