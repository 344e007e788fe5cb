/*
 * Binds a LinearLayout root holding an icon and a FragmentContainerView, and offers only bind,
 * with no inflate. bind finds linear_icon, then finds the fragment host by
 * ViewIds.viewIdSecondary. It exposes the root twice, as root and as container.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;
import navigation.route.ViewIds;

public final class LinearFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    private LinearFragmentBinding(
            @NonNull LinearLayout root,
            @NonNull ImageView icon,
            @NonNull LinearLayout container,
            @NonNull FragmentContainerView fragmentContainer
    ) {
        this.root = root;
        this.icon = icon;
        this.container = container;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearFragmentBinding bind(@NonNull View view) {
        int viewId = R.id.linear_icon;
        ImageView icon = ViewBindings.findChildViewById(view, viewId);
        if (icon != null) {
            // The cast sits after the icon check, so a missing icon is reported before a wrong
            // root type, but a wrong root type is reported before a missing fragment host.
            LinearLayout container = (LinearLayout) view;
            viewId = ViewIds.viewIdSecondary;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(view, viewId);
            if (fragmentContainer != null) {
                return new LinearFragmentBinding(
                        container,
                        icon,
                        container,
                        fragmentContainer);
            }
        }

        // If the icon is found but the fragment host is not, the message uses the resource name of
        // ViewIds.viewIdSecondary.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
