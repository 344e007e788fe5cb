/*
 * Configures a FragmentTransaction to add the payment fragment into pay_container with fade
 * animations, tagged with the fragment class's simple name.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction

import ru.rustore.sdk.pay.R

internal class PaymentFragmentTransaction(
    private val fragment: PaymentFragment,
) : Function1<FragmentTransaction, Unit> {
    override fun invoke(transaction: FragmentTransaction) {
        with(transaction) {
            // Custom animations apply only to operations added after this call, so it must come
            // before add.
            setCustomAnimations(
                /* enter = */ R.anim.sdk_pay_anim_fade_in_move_up,
                /* exit = */ R.anim.sdk_pay_anim_fade_out,
                /* popEnter = */ R.anim.sdk_pay_anim_fade_out,
                /* popExit = */ R.anim.sdk_pay_anim_fade_out,
            )
            // add keeps any fragments already in the container, and the simple-name tag lets
            // findFragmentByTag locate this one later.
            add(
                /* containerViewId = */ R.id.pay_container,
                /* fragment = */ fragment,
                /* tag = */ PaymentFragment::class.java.simpleName,
            )
        }
    }
}
