/*
 * Keeps the footer hint of an InputRowBinding row visible only while the field is empty, checking
 * again after each edit; null text counts as empty. CvvInput installs it and sets the starting
 * visibility itself.
 */
package com.yandex.pay.inapps.base.presentation.views.cardbinding

import android.text.Editable
import android.text.TextWatcher
import androidx.core.view.isVisible
import app.binding.InputRowBinding

internal class CvvInputHintWatcher(
    private val binding: InputRowBinding,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        binding.footerText.isVisible = s.isNullOrEmpty()
    }
}
