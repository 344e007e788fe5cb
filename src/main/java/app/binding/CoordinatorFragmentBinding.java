/*
 * Binds a CoordinatorLayout screen that contains a FrameLayout and a FragmentContainerView.
 * inflate delegates to inflateWithParent with no parent and no attach, which inflates
 * layout_coordinator_fragment and passes it to bind. bind looks up the frame by
 * coordinator_container and the fragment host by ViewIds.viewIdTertiary, and throws on the first
 * one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;
import navigation.route.ViewIds;

public final class CoordinatorFragmentBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout root;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    private CoordinatorFragmentBinding(
            @NonNull CoordinatorLayout root,
            @NonNull FrameLayout container,
            @NonNull FragmentContainerView fragmentContainer) {
        this.root = root;
        this.container = container;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static CoordinatorFragmentBinding bind(@NonNull View view) {
        int viewId = R.id.coordinator_container;
        FrameLayout container = ViewBindings.findChildViewById(view, viewId);
        if (container != null) {
            // The fragment host is looked up by ViewIds.viewIdTertiary, so the layout must give
            // the FragmentContainerView that id or bind throws.
            viewId = ViewIds.viewIdTertiary;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(view, viewId);
            if (fragmentContainer != null) {
                return new CoordinatorFragmentBinding(
                        (CoordinatorLayout) view,
                        container,
                        fragmentContainer);
            }
        }

        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    @NonNull
    public static CoordinatorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root gets no layout params from a parent at inflation time.
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static CoordinatorFragmentBinding inflateWithParent(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View view = inflater.inflate(R.layout.layout_coordinator_fragment, parent, false);
        if (attachToParent) {
            // Passing true requires a non-null parent, since addView is called on it before bind
            // runs.
            parent.addView(view);
        }
        return bind(view);
    }
}
