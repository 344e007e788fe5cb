/*
 * Binds a row of icon, spacer, title and price text under a ConstraintLayout root for
 * layout_space_two_texts, following the same flow as SpaceTextsBinding without the subtitle.
 * inflate builds and optionally attaches the view, and then bind checks four children in order.
 * bind throws on the first missing child, and root and container are one view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class SpaceTwoTextsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final Space spacer;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView priceText;

    private SpaceTwoTextsBinding(
            @NonNull ConstraintLayout root,
            @NonNull ImageView icon,
            @NonNull ConstraintLayout container,
            @NonNull Space spacer,
            @NonNull TextView titleText,
            @NonNull TextView priceText
    ) {
        this.root = root;
        this.icon = icon;
        this.container = container;
        this.spacer = spacer;
        this.titleText = titleText;
        this.priceText = priceText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SpaceTwoTextsBinding bind(@NonNull View view) {
        int viewId = R.id.space_two_texts_icon;
        ImageView icon = ViewBindings.findChildViewById(view, viewId);
        if (icon != null) {
            // The cast comes after the icon check and before the spacer lookup, so with the icon
            // present a wrong root type throws ClassCastException first.
            ConstraintLayout container = (ConstraintLayout) view;
            viewId = R.id.space_two_texts_spacer;
            Space spacer = ViewBindings.findChildViewById(view, viewId);
            if (spacer != null) {
                viewId = R.id.space_two_texts_title;
                TextView titleText = ViewBindings.findChildViewById(view, viewId);
                if (titleText != null) {
                    viewId = R.id.space_two_texts_price;
                    TextView priceText = ViewBindings.findChildViewById(view, viewId);
                    if (priceText != null) {
                        return new SpaceTwoTextsBinding(
                                container,
                                icon,
                                container,
                                spacer,
                                titleText,
                                priceText);
                    }
                }
            }
        }

        // If the spacer is missing, viewId is space_two_texts_spacer, and the title and price are
        // never looked up.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    @NonNull
    public static SpaceTwoTextsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The view is inflated unattached so that a non-null parent gives it layout params; the
        // add, if requested, is done below and needs a non-null parent.
        View view = inflater.inflate(R.layout.layout_space_two_texts, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // A bind failure after addView leaves the view in parent.
        return bind(view);
    }
}
