/*
 * Keeps the footer hint of an EditRowBinding row visible only while the field is empty, checking
 * again after each edit; null text counts as empty. ExpirationDateInput installs it and sets the
 * starting visibility itself.
 */
package com.yandex.pay.inapps.base.presentation.views.cardbinding

import android.text.Editable
import android.text.TextWatcher
import androidx.core.view.isVisible
import app.binding.EditRowBinding

internal class ExpirationDateHintWatcher(
    private val binding: EditRowBinding,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        binding.footerText.isVisible = s.isNullOrEmpty()
    }
}
