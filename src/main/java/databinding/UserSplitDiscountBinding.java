/*
 * Inflates or wraps a layout whose root is a FrameLayout and binds no child views, so the root is
 * the only view exposed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.R;

/**
 * Binds the views that UserSplitDiscountView looks up in its own layout; bind either fills every field or
 * throws.
 */
public final class UserSplitDiscountBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private UserSplitDiscountBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UserSplitDiscountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating detached and adding afterwards lets parent size the view; attachToParent true
        // needs a non-null parent, since addView is called on it directly.
        View root = inflater.inflate(R.layout.ypay_view_user_split_discount, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserSplitDiscountBinding bind(@NonNull View rootView) {
        // This explicit check makes a null root fail with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The cast throws ClassCastException when rootView is not a FrameLayout.
        return new UserSplitDiscountBinding((FrameLayout) rootView);
    }
}
