/*
 * Binds six required header, icon and limit views found under a root view. inflate adds the merge
 * layout's views to parent and then binds parent itself, so parent must be non-null. bind looks
 * each view up in turn inside a labeled block and builds the binding only when all six exist;
 * otherwise it throws and names the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Binds the views that YandexPlusPointsView looks up in its own layout; bind either fills every field or
 * throws.
 */
public final class YandexPlusPointsBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    /**
     * Each field is set once in the constructor and is non-null, since bind never builds a binding
     * while a view is missing.
     */
    @NonNull
    public final TextView firstHeader;

    @NonNull
    public final ImageView limitIcon;

    @NonNull
    public final TextView limitText;

    @NonNull
    public final TextView secondHeader;

    @NonNull
    public final ImageView secondHeaderIcon;

    @NonNull
    public final TextView secondHeaderSubtitle;

    /**
     * The constructor is private, so instances come only from bind, after every view has been
     * found.
     */
    private YandexPlusPointsBinding(@NonNull View rootView, @NonNull TextView firstHeader, @NonNull ImageView limitIcon, @NonNull TextView limitText, @NonNull TextView secondHeader, @NonNull ImageView secondHeaderIcon, @NonNull TextView secondHeaderSubtitle) {
        this.rootView = rootView;
        this.firstHeader = firstHeader;
        this.limitIcon = limitIcon;
        this.limitText = limitText;
        this.secondHeader = secondHeader;
        this.secondHeaderIcon = secondHeaderIcon;
        this.secondHeaderSubtitle = secondHeaderSubtitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static YandexPlusPointsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Enforces the @NonNull contract at runtime, so a null parent fails before inflation with
        // the message parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The layout is a merge: its views join the parent, which becomes the binding root.
        inflater.inflate(R.layout.ypay_view_plus_points, parent);
        // The returned binding's root is parent, so getRoot gives back the caller's own ViewGroup.
        return bind(parent);
    }

    @NonNull
    public static YandexPlusPointsBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error names the first missing one.
        int id;
        // Each failed lookup breaks out of this block to the throw below; reaching the return
        // needs all six views.
        missingId: {
            // The lookup order sets which id the error names: if both firstHeader and limitText
            // are missing, only firstHeader is reported.
            id = R.id.firstHeader;
            TextView firstHeader = ViewBindings.findChildViewById(rootView, id);
            if (firstHeader == null) {
                break missingId;
            }

            id = R.id.limitIcon;
            ImageView limitIcon = ViewBindings.findChildViewById(rootView, id);
            if (limitIcon == null) {
                break missingId;
            }

            id = R.id.limitText;
            TextView limitText = ViewBindings.findChildViewById(rootView, id);
            if (limitText == null) {
                break missingId;
            }

            id = R.id.secondHeader;
            TextView secondHeader = ViewBindings.findChildViewById(rootView, id);
            if (secondHeader == null) {
                break missingId;
            }

            id = R.id.secondHeaderIcon;
            ImageView secondHeaderIcon = ViewBindings.findChildViewById(rootView, id);
            if (secondHeaderIcon == null) {
                break missingId;
            }

            id = R.id.secondHeaderSubtitle;
            TextView secondHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (secondHeaderSubtitle == null) {
                break missingId;
            }

            return new YandexPlusPointsBinding(rootView, firstHeader, limitIcon, limitText, secondHeader, secondHeaderIcon, secondHeaderSubtitle);
        }
        // getResourceName turns the int id into its full resource name, with package, type and
        // entry, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
