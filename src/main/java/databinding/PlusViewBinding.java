/*
 * Binds the plus layout, a LinearLayout root holding a limit icon, a plus icon and the points
 * text. inflate builds a new root, attaches it to the parent only on request, and passes it to
 * bind. bind looks up limitIcon, plusIcon and pointsText in that order, and either returns all
 * three or throws naming the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Binds the views that PlusViewView looks up in its own layout; bind either fills every field or
 * throws.
 */
public final class PlusViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView limitIcon;

    @NonNull
    public final ImageView plusIcon;

    @NonNull
    public final TextView pointsText;

    private PlusViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView limitIcon, @NonNull ImageView plusIcon, @NonNull TextView pointsText) {
        this.rootView = rootView;
        this.limitIcon = limitIcon;
        this.plusIcon = plusIcon;
        this.pointsText = pointsText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlusViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach false so the parent only supplies layout params; a null parent is
        // allowed here.
        View root = inflater.inflate(R.layout.ypay_view_plus, parent, false);
        // Attaching calls addView on the parent directly, so it needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlusViewBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error names the first missing one.
        int id;
        // A missing view breaks out with id still naming it; a full match returns inside the
        // block.
        missingId: {
            id = R.id.limitIcon;
            ImageView limitIcon = ViewBindings.findChildViewById(rootView, id);
            if (limitIcon == null) {
                break missingId;
            }

            id = R.id.plusIcon;
            ImageView plusIcon = ViewBindings.findChildViewById(rootView, id);
            if (plusIcon == null) {
                break missingId;
            }

            id = R.id.pointsText;
            TextView pointsText = ViewBindings.findChildViewById(rootView, id);
            if (pointsText == null) {
                break missingId;
            }

            // The cast comes after the three lookups, so a root of another type throws
            // ClassCastException even when every child is present.
            return new PlusViewBinding((LinearLayout) rootView, limitIcon, plusIcon, pointsText);
        }
        // The numeric id is turned into its resource name, such as package:id/plusIcon, so the
        // message says which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
