/*
 * Binds a trial-offer block under a ConstraintLayout root: a pay button, title, trial view, plus
 * view and a frame. inflate creates layout_plus_trial, optionally attaches it, and calls bind.
 * bind checks the five children in order and throws on the first one absent. root and container
 * end up as the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;
import com.yandex.pay.inapps.core.widgets.view.PlusTrialView;
import com.yandex.pay.inapps.core.widgets.view.PlusView;

public final class PlusTrialBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final MainButton payButton;

    @NonNull
    public final TextView title;

    @NonNull
    public final PlusTrialView trialView;

    @NonNull
    public final PlusView plusView;

    @NonNull
    public final FrameLayout frame;

    /**
     * Same instance as root; bind casts the view twice and passes both.
     */
    @NonNull
    public final ConstraintLayout container;

    private PlusTrialBinding(
            @NonNull ConstraintLayout root,
            @NonNull MainButton payButton,
            @NonNull TextView title,
            @NonNull PlusTrialView trialView,
            @NonNull PlusView plusView,
            @NonNull FrameLayout frame,
            @NonNull ConstraintLayout container) {
        this.root = root;
        this.payButton = payButton;
        this.title = title;
        this.trialView = trialView;
        this.plusView = plusView;
        this.frame = frame;
        this.container = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PlusTrialBinding bind(@NonNull View view) {
        // pay_button is the same id MainButtonScreenBinding looks up for its pay button, so a
        // resource change to it affects both bindings.
        int viewId = R.id.pay_button;
        MainButton payButton = ViewBindings.findChildViewById(view, viewId);
        if (payButton != null) {
            viewId = R.id.plus_trial_title;
            TextView title = ViewBindings.findChildViewById(view, viewId);
            if (title != null) {
                viewId = R.id.plus_trial_view;
                PlusTrialView trialView = ViewBindings.findChildViewById(view, viewId);
                if (trialView != null) {
                    viewId = R.id.plus_view;
                    PlusView plusView = ViewBindings.findChildViewById(view, viewId);
                    if (plusView != null) {
                        viewId = R.id.plus_frame;
                        FrameLayout frame = ViewBindings.findChildViewById(view, viewId);
                        if (frame != null) {
                            // Both the container cast and the root cast happen after all five
                            // lookups, so a wrong root type is only detected once every child is
                            // found.
                            ConstraintLayout container = (ConstraintLayout) view;
                            return new PlusTrialBinding(
                                    (ConstraintLayout) view,
                                    payButton,
                                    title,
                                    trialView,
                                    plusView,
                                    frame,
                                    container);
                        }
                    }
                }
            }
        }

        // With pay button, title and trial view present but plus_view absent, viewId is plus_view
        // and the message names it.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    @NonNull
    public static PlusTrialBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // A non-null parent supplies layout params without the view being added; the optional
        // addView below does that and needs parent to be non-null when attachToParent is true.
        View view = inflater.inflate(R.layout.layout_plus_trial, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // bind may still throw after the view has been added to parent.
        return bind(view);
    }
}
