/*
 * Holds typed references to the slider button's arrow, check mark, title and their two containers,
 * all found by id under one root view. inflate adds the layout's views to the given parent and
 * hands that parent to bind. bind looks up each id in turn and stops at the first one that is
 * absent. The binding is built only after all five views are found, so none of its fields is ever
 * null.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Binds the views that SliderButtonView looks up in its own layout; bind either fills every field or
 * throws.
 */
public final class SliderButtonBinding implements ViewBinding {
    /**
     * Returned by getRoot. For a binding made by inflate, this is the parent that was passed in,
     * not a view from the layout itself.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView ypayArrow;

    @NonNull
    public final ImageView ypayCheck;

    @NonNull
    public final FrameLayout ypaySliderContainer;

    @NonNull
    public final TextView ypayTitle;

    @NonNull
    public final FrameLayout ypayTitleContainer;

    private SliderButtonBinding(@NonNull View rootView, @NonNull ImageView ypayArrow, @NonNull ImageView ypayCheck, @NonNull FrameLayout ypaySliderContainer, @NonNull TextView ypayTitle, @NonNull FrameLayout ypayTitleContainer) {
        this.rootView = rootView;
        this.ypayArrow = ypayArrow;
        this.ypayCheck = ypayCheck;
        this.ypaySliderContainer = ypaySliderContainer;
        this.ypayTitle = ypayTitle;
        this.ypayTitleContainer = ypayTitleContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SliderButtonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The explicit check stays even though the parameter is annotated non-null, because a
        // merge layout cannot be inflated without a parent. A null parent fails here with an
        // exception naming the parameter.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The layout is a merge: its views join the parent, which becomes the binding root.
        inflater.inflate(R.layout.ypay_view_slider_button, parent);
        return bind(parent);
    }

    @NonNull
    public static SliderButtonBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error names the first missing one.
        int id;
        // The labelled block lets any failed lookup jump past the constructor straight to the
        // error below. Control leaves the block only through break or return.
        missingId: {
            id = R.id.ypayArrow;
            ImageView ypayArrow = ViewBindings.findChildViewById(rootView, id);
            if (ypayArrow == null) {
                break missingId;
            }

            id = R.id.ypayCheck;
            ImageView ypayCheck = ViewBindings.findChildViewById(rootView, id);
            if (ypayCheck == null) {
                break missingId;
            }

            id = R.id.ypaySliderContainer;
            FrameLayout ypaySliderContainer = ViewBindings.findChildViewById(rootView, id);
            if (ypaySliderContainer == null) {
                break missingId;
            }

            id = R.id.ypayTitle;
            TextView ypayTitle = ViewBindings.findChildViewById(rootView, id);
            if (ypayTitle == null) {
                break missingId;
            }

            id = R.id.ypayTitleContainer;
            FrameLayout ypayTitleContainer = ViewBindings.findChildViewById(rootView, id);
            if (ypayTitleContainer == null) {
                break missingId;
            }

            // Reached only when all five lookups succeed, in the order arrow, check, slider
            // container, title, title container.
            return new SliderButtonBinding(rootView, ypayArrow, ypayCheck, ypaySliderContainer, ypayTitle, ypayTitleContainer);
        }
        // getResourceName gives the full package:type/name of the first missing id. For example,
        // if the arrow, check and slider container are found but the title is not, it is the
        // title's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
