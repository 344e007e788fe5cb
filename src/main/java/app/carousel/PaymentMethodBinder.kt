/*
 * Inflates the add-card payment method layout for a holder, leaving the new view unattached to its
 * parent group.
 */
package app.carousel

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.PaymentMethodBinding

internal object PaymentMethodBinder : (LayoutInflater, ViewGroup) -> PaymentMethodBinding {

    override fun invoke(layoutInflater: LayoutInflater, viewGroup: ViewGroup): PaymentMethodBinding {
        return PaymentMethodBinding.inflate(layoutInflater, viewGroup, false)
    }
}
