/*
 * Binds an icon, title and subtitle under a ConstraintLayout root for the layout_image_texts
 * layout. inflate creates the layout, optionally adds it to parent, and calls bind. bind checks
 * icon, title and subtitle in that order and throws an exception naming the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ImageTextsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    private ImageTextsBinding(
            @NonNull ConstraintLayout root,
            @NonNull ImageView icon,
            @NonNull TextView title,
            @NonNull TextView subtitle) {
        this.root = root;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageTextsBinding bind(@NonNull View view) {
        // Each lookup overwrites viewId before it runs, so the error below always reports the id
        // that came back null.
        int viewId = R.id.image_texts_icon;
        ImageView icon = ViewBindings.findChildViewById(view, viewId);
        if (icon != null) {
            viewId = R.id.image_texts_title;
            TextView title = ViewBindings.findChildViewById(view, viewId);
            if (title != null) {
                viewId = R.id.image_texts_subtitle;
                TextView subtitle = ViewBindings.findChildViewById(view, viewId);
                if (subtitle != null) {
                    return new ImageTextsBinding(
                            (ConstraintLayout) view,
                            icon,
                            title,
                            subtitle);
                }
            }
        }

        // With icon and title present but no subtitle, viewId is image_texts_subtitle here.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    @NonNull
    public static ImageTextsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false, so the root takes params from parent without being added; addView
        // below does the adding when asked, which needs a non-null parent.
        View view = inflater.inflate(R.layout.layout_image_texts, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
