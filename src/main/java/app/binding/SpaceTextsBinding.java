/*
 * Binds a row of icon, spacer, title, subtitle and price text under a ConstraintLayout root for
 * layout_space_texts. inflate builds the layout, may attach it, and then calls bind. bind checks
 * five children in order and throws naming the first one absent. container is the root itself.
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

public final class SpaceTextsBinding implements ViewBinding {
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
    public final TextView subtitleText;

    @NonNull
    public final TextView priceText;

    private SpaceTextsBinding(
            @NonNull ConstraintLayout root,
            @NonNull ImageView icon,
            @NonNull ConstraintLayout container,
            @NonNull Space spacer,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull TextView priceText
    ) {
        this.root = root;
        this.icon = icon;
        this.container = container;
        this.spacer = spacer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SpaceTextsBinding bind(@NonNull View view) {
        int viewId = R.id.space_texts_icon;
        ImageView icon = ViewBindings.findChildViewById(view, viewId);
        if (icon != null) {
            // The cast sits between the icon check and the spacer check: a missing icon is
            // reported by id, but a wrong root type with the icon present throws
            // ClassCastException before the spacer is looked up.
            ConstraintLayout container = (ConstraintLayout) view;
            viewId = R.id.space_texts_spacer;
            Space spacer = ViewBindings.findChildViewById(view, viewId);
            if (spacer != null) {
                viewId = R.id.space_texts_title;
                TextView titleText = ViewBindings.findChildViewById(view, viewId);
                if (titleText != null) {
                    viewId = R.id.space_texts_subtitle;
                    // The subtitle is the one child checked here that SpaceTwoTextsBinding does
                    // not look up.
                    TextView subtitleText = ViewBindings.findChildViewById(view, viewId);
                    if (subtitleText != null) {
                        viewId = R.id.space_texts_price;
                        TextView priceText = ViewBindings.findChildViewById(view, viewId);
                        if (priceText != null) {
                            return new SpaceTextsBinding(
                                    container,
                                    icon,
                                    container,
                                    spacer,
                                    titleText,
                                    subtitleText,
                                    priceText);
                        }
                    }
                }
            }
        }

        // Holds the id of the lookup that failed; for example, a view missing only the price text
        // gives space_texts_price.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    @NonNull
    public static SpaceTextsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot false lets parent supply layout params while leaving the add to the
        // explicit call below.
        View view = inflater.inflate(R.layout.layout_space_texts, parent, false);
        // true needs a non-null parent, as addView is called on it; a later bind failure then
        // leaves the view attached.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
