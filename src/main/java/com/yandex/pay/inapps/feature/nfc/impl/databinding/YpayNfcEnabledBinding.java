/*
 * Binding for the NFC-on section: the root LinearLayout with a progress image and a title, both
 * required. bind() checks them in order and builds the binding only if both are found. The fields
 * are final, so the binding does not change after that.
 */
package com.yandex.pay.inapps.feature.nfc.impl.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.feature.nfc.impl.R;

/**
 * The views of layout/ypay_nfc_enabled.xml (the NFC scan screen while NFC is on).
 */
public final class YpayNfcEnabledBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ypayProgressImage;

    @NonNull
    public final TextView ypayEnabledTitle;

    private YpayNfcEnabledBinding(@NonNull LinearLayout rootView, @NonNull ImageView ypayProgressImage,
            @NonNull TextView ypayEnabledTitle) {
        this.rootView = rootView;
        this.ypayProgressImage = ypayProgressImage;
        this.ypayEnabledTitle = ypayEnabledTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static YpayNfcEnabledBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so after a break it names the first missing view.
        // For example, if the image is found but the title is not, the message names
        // ypay_enabled_title.
        missingId: {
            id = R.id.ypay_progress_image;
            ImageView ypayProgressImage = ViewBindings.findChildViewById(rootView, id);
            if (ypayProgressImage == null) {
                break missingId;
            }

            id = R.id.ypay_enabled_title;
            TextView ypayEnabledTitle = ViewBindings.findChildViewById(rootView, id);
            if (ypayEnabledTitle == null) {
                break missingId;
            }

            // The root is cast without a check, so a root view of another type throws
            // ClassCastException here.
            return new YpayNfcEnabledBinding((LinearLayout) rootView, ypayProgressImage, ypayEnabledTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
