/*
 * Wraps a bare FrameLayout with no looked-up children: inflate builds layout_frame, and bind only
 * checks for null and casts.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import app.R;

public final class FrameLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    private FrameLayoutBinding(@NonNull FrameLayout root) {
        this.root = root;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameLayoutBinding bind(@NonNull View rootView) {
        // Null fails here with a NullPointerException whose message is rootView; a view that is
        // not a FrameLayout fails on the cast below with ClassCastException.
        Objects.requireNonNull(rootView, "rootView");
        return new FrameLayoutBinding((FrameLayout) rootView);
    }

    @NonNull
    public static FrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.layout_frame, parent, false);
        // true requires a non-null parent, as addView is called on it.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
