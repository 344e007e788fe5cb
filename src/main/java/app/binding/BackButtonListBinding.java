/*
 * Gives typed access to the back button, pay button and recycler inside one
 * ConstraintLayout-rooted view. The static bind call casts the root and looks each child up by id
 * in a fixed order, stopping at the first one missing. When all three are found it passes them to
 * the private constructor, and getRoot returns the root to meet the ViewBinding contract.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

public final class BackButtonListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final BackButtonView backButton;

    @NonNull
    public final MainButton payButton;

    @NonNull
    public final RecyclerView list;

    private BackButtonListBinding(
            @NonNull ConstraintLayout root,
            @NonNull ConstraintLayout container,
            @NonNull BackButtonView backButton,
            @NonNull MainButton payButton,
            @NonNull RecyclerView list) {
        this.root = root;
        this.container = container;
        this.backButton = backButton;
        this.payButton = payButton;
        this.list = list;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static BackButtonListBinding bind(@NonNull View view) {
        // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
        // ClassCastException even when children are also missing.
        ConstraintLayout container = (ConstraintLayout) view;
        int viewId = R.id.back_list_back_button;
        BackButtonView backButton = ViewBindings.findChildViewById(view, viewId);
        if (backButton != null) {
            viewId = R.id.back_list_pay_button;
            MainButton payButton = ViewBindings.findChildViewById(view, viewId);
            if (payButton != null) {
                viewId = R.id.back_list_recycler;
                RecyclerView list = ViewBindings.findChildViewById(view, viewId);
                if (list != null) {
                    return new BackButtonListBinding(
                            container,
                            container,
                            backButton,
                            payButton,
                            list);
                }
            }
        }

        // viewId still holds the id of the first lookup that returned null; for example, if the
        // back button is found but the pay button is not, the message names back_list_pay_button.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
