/*
 * Binds the plus trial layout, whose own root is a LinearLayout holding the points text and the
 * trial switch. Unlike the merge-based bindings, inflate creates a new root, attaches it to the
 * parent only on request, and binds that root. getRoot therefore returns the inflated
 * LinearLayout. bind finds pointsText, then trialSwitch, and throws naming the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Binds the views that PlusTrialView looks up in its own layout; bind either fills every field or
 * throws.
 */
public final class PlusTrialBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView pointsText;

    @NonNull
    public final SwitchCompat trialSwitch;

    private PlusTrialBinding(@NonNull LinearLayout rootView, @NonNull TextView pointsText, @NonNull SwitchCompat trialSwitch) {
        this.rootView = rootView;
        this.pointsText = pointsText;
        this.trialSwitch = trialSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlusTrialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attach false still lets it supply layout params; attaching is
        // done by hand below.
        View root = inflater.inflate(R.layout.ypay_view_plus_trial, parent, false);
        // With attachToParent true the parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlusTrialBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error names the first missing one.
        int id;
        // A missing view breaks out with id still naming it, and success returns inside, so the
        // lines after the block only build the error.
        missingId: {
            id = R.id.pointsText;
            TextView pointsText = ViewBindings.findChildViewById(rootView, id);
            if (pointsText == null) {
                break missingId;
            }

            id = R.id.trialSwitch;
            SwitchCompat trialSwitch = ViewBindings.findChildViewById(rootView, id);
            if (trialSwitch == null) {
                break missingId;
            }

            // Both children are found before the root is cast, so a root that is not a
            // LinearLayout throws ClassCastException only at this point.
            return new PlusTrialBinding((LinearLayout) rootView, pointsText, trialSwitch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
