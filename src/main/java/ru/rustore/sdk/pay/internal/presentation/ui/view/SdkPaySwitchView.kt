package ru.rustore.sdk.pay.internal.presentation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

/**
 * The sheet's on/off switch (a coupon's row): [setListener] hears the user's and the code's changes
 * alike, so callers clear it before setting the state themselves.
 */
internal class SdkPaySwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwitchCompat(context, attrs) {

    fun setListener(listener: ((Boolean) -> Unit)?) {
        setOnCheckedChangeListener(listener?.let { onChange -> CompoundButton.OnCheckedChangeListener { _, isChecked -> onChange(isChecked) } })
    }
}
