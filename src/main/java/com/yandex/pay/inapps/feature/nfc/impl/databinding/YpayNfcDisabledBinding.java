/*
 * Binding for the NFC-off section: it holds the LinearLayout root and the settings button, which
 * bind() finds by id. With a single required view, bind() checks it directly instead of using a
 * labelled block.
 */
package com.yandex.pay.inapps.feature.nfc.impl.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;
import com.yandex.pay.inapps.feature.nfc.impl.R;

/**
 * The views of layout/ypay_nfc_disabled.xml (the NFC scan screen while NFC is off).
 */
public final class YpayNfcDisabledBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MainButton settingsButton;

    private YpayNfcDisabledBinding(@NonNull LinearLayout rootView, @NonNull MainButton settingsButton) {
        this.rootView = rootView;
        this.settingsButton = settingsButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static YpayNfcDisabledBinding bind(@NonNull View rootView) {
        int id = R.id.settings_button;
        MainButton settingsButton = ViewBindings.findChildViewById(rootView, id);
        if (settingsButton == null) {
            // A missing settings button fails at bind time, with its resource name in the message,
            // rather than later as a null field.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root is cast without a check; a root of another type throws ClassCastException.
        return new YpayNfcDisabledBinding((LinearLayout) rootView, settingsButton);
    }
}
