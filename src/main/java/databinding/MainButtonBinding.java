/*
 * Binds the main button's merge layout to the view group it is inflated into. inflate adds the
 * layout's views to the parent and passes that parent to bind. bind looks up subline, title,
 * ypayContainer and ypayIcon in that order, and either returns all four or throws naming the first
 * one missing. bind also accepts any view that already contains these ids.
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
 * Binds the views that MainButtonView looks up in its own layout; bind either fills every field or
 * throws.
 */
public final class MainButtonBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView subline;

    @NonNull
    public final TextView title;

    @NonNull
    public final LinearLayout ypayContainer;

    @NonNull
    public final ImageView ypayIcon;

    private MainButtonBinding(@NonNull View rootView, @NonNull TextView subline, @NonNull TextView title, @NonNull LinearLayout ypayContainer, @NonNull ImageView ypayIcon) {
        this.rootView = rootView;
        this.subline = subline;
        this.title = title;
        this.ypayContainer = ypayContainer;
        this.ypayIcon = ypayIcon;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MainButtonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // A merge layout cannot be inflated without a parent, so a null parent fails here, before
        // any inflation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The layout is a merge: its views join the parent, which becomes the binding root.
        inflater.inflate(R.layout.ypay_view_main_button, parent);
        // The parent is the root, so getRoot returns the caller's own view group rather than a new
        // view.
        return bind(parent);
    }

    @NonNull
    public static MainButtonBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error names the first missing one.
        int id;
        // A failed lookup breaks out with id still set to that view, and success returns inside
        // the block, so the code after it runs only for a missing view.
        missingId: {
            id = R.id.subline;
            TextView subline = ViewBindings.findChildViewById(rootView, id);
            if (subline == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.ypayContainer;
            // findChildViewById searches below rootView, not rootView itself; the result is cast
            // to the declared type, so a view of another type under this id throws
            // ClassCastException.
            LinearLayout ypayContainer = ViewBindings.findChildViewById(rootView, id);
            if (ypayContainer == null) {
                break missingId;
            }

            id = R.id.ypayIcon;
            ImageView ypayIcon = ViewBindings.findChildViewById(rootView, id);
            if (ypayIcon == null) {
                break missingId;
            }

            return new MainButtonBinding(rootView, subline, title, ypayContainer, ypayIcon);
        }
        // getResourceName turns the numeric id into a name of the form package:id/ypayIcon for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
