package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds an included layout whose root is a Button.
 */
public final class ButtonBinding implements ViewBinding {
    @NonNull
    private final Button rootView;

    private ButtonBinding(@NonNull Button rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public Button getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root must be a Button or this cast throws ClassCastException.
        return new ButtonBinding((Button) rootView);
    }
}
