package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Binds the views that PaymentMethodSelectableView looks up in its own layout: the placeholder
 * under the tile, the tile's background and the selection border drawn over it; bind either fills every field or throws.
 */
public final class ExpirationDate implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View ypayInAppsPlaceholderBackground;

    @NonNull
    public final View ypayInAppsBackground;

    @NonNull
    public final View ypayInAppsBackgroundSelectionBorder;

    private ExpirationDate(@NonNull View rootView, @NonNull View ypayInAppsPlaceholderBackground,
            @NonNull View ypayInAppsBackground, @NonNull View ypayInAppsBackgroundSelectionBorder) {
        this.rootView = rootView;
        this.ypayInAppsPlaceholderBackground = ypayInAppsPlaceholderBackground;
        this.ypayInAppsBackground = ypayInAppsBackground;
        this.ypayInAppsBackgroundSelectionBorder = ypayInAppsBackgroundSelectionBorder;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ExpirationDate inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The layout is a merge: its views join the parent, which becomes the binding root.
        inflater.inflate(R.layout.ypay_view_payment_method_selectable, parent);
        return bind(parent);
    }

    @NonNull
    public static ExpirationDate bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.ypayInAppsPlaceholderBackground;
            View placeholder = ViewBindings.findChildViewById(rootView, id);
            if (placeholder == null) {
                break missingId;
            }

            id = R.id.ypayInAppsBackground;
            View background = ViewBindings.findChildViewById(rootView, id);
            if (background == null) {
                break missingId;
            }

            id = R.id.ypayInAppsBackgroundSelectionBorder;
            View selectionBorder = ViewBindings.findChildViewById(rootView, id);
            if (selectionBorder == null) {
                break missingId;
            }

            return new ExpirationDate(rootView, placeholder, background, selectionBorder);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
