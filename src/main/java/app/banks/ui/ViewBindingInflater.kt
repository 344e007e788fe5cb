/*
 * Inflates the bank row with the parent's layout params but leaves attaching it to the list.
 */
package app.banks.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.YpayItemBankBinding

object ViewBindingInflater {
    fun inflate(layoutInflater: LayoutInflater, root: ViewGroup): YpayItemBankBinding {
        return YpayItemBankBinding.inflate(layoutInflater, root, false)
    }
}
