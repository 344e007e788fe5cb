/*
 * Binds the NFC scan layout's root view and exposes its child views as fields. bind() looks up
 * each required child by id in turn and builds the binding only if all are present. The disabled
 * and enabled sections are bound by their own binding classes, so their children are checked as
 * well. The fields are final and set only in the private constructor, so bind() is the only way to
 * get an instance.
 */
package com.yandex.pay.inapps.feature.nfc.impl.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;
import com.yandex.pay.inapps.feature.nfc.impl.R;

/**
 * The views of layout/ypay_fragment_nfc_scan.xml (NfcScannerFragment).
 */
public final class YpayFragmentNfcScanBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final YpayNfcDisabledBinding ypayDisabledLayout;

    @NonNull
    public final YpayNfcEnabledBinding ypayEnabledLayout;

    @NonNull
    public final MainButton cancelButton;

    private YpayFragmentNfcScanBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
            @NonNull YpayNfcDisabledBinding ypayDisabledLayout,
            @NonNull YpayNfcEnabledBinding ypayEnabledLayout, @NonNull MainButton cancelButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.ypayDisabledLayout = ypayDisabledLayout;
        this.ypayEnabledLayout = ypayEnabledLayout;
        this.cancelButton = cancelButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static YpayFragmentNfcScanBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block with id still holding the missing
        // view's id, so the single error path after it can name that view; the success path
        // returns from inside the block.
        missingId: {
            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.ypay_disabled_layout;
            View disabledLayout = ViewBindings.findChildViewById(rootView, id);
            if (disabledLayout == null) {
                break missingId;
            }

            id = R.id.ypay_enabled_layout;
            View enabledLayout = ViewBindings.findChildViewById(rootView, id);
            if (enabledLayout == null) {
                break missingId;
            }

            id = R.id.cancel_button;
            MainButton cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            // rootView is cast to LinearLayout without a check, so a root of another type throws
            // ClassCastException here. The nested bind calls can also throw, naming their own
            // missing children.
            return new YpayFragmentNfcScanBinding((LinearLayout) rootView, backButton,
                    YpayNfcDisabledBinding.bind(disabledLayout), YpayNfcEnabledBinding.bind(enabledLayout),
                    cancelButton);
        }
        // getResourceName turns the numeric id into its full name, in the form package:type/entry,
        // so the message names the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
