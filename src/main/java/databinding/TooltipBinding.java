package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Binds the views that TooltipView looks up in its own layout; bind either fills every field or
 * throws.
 */
public final class TooltipBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView bubble;

    @NonNull
    public final FrameLayout container;

    private TooltipBinding(@NonNull View rootView, @NonNull TextView bubble, @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.bubble = bubble;
        this.container = container;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TooltipBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The layout is a merge: its views join the parent, which becomes the binding root.
        inflater.inflate(R.layout.ypay_view_tooltip, parent);
        return bind(parent);
    }

    @NonNull
    public static TooltipBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.bubble;
            TextView bubble = ViewBindings.findChildViewById(rootView, id);
            if (bubble == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            return new TooltipBinding(rootView, bubble, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
