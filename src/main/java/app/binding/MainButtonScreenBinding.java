/*
 * Binds a main-button screen under a ConstraintLayout root: a shadow frame, pay button, icon,
 * divider, title and a nested ButtonBinding for the trial block. bind checks six ids in a fixed
 * order, each guarded by a null check, and throws naming the first missing one. Only bind is
 * offered, so callers supply an already inflated view.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;
import com.yandex.pay.inapps.core.widgets.view.ShadowFrameLayout;

public final class MainButtonScreenBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ShadowFrameLayout shadowFrame;

    @NonNull
    public final MainButton payButton;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final View divider;

    /**
     * Built by ButtonBinding.bind over the trial_block view, so the block's own children are
     * reached through it.
     */
    @NonNull
    public final ButtonBinding trialBlock;

    @NonNull
    public final TextView title;

    private MainButtonScreenBinding(
            @NonNull ConstraintLayout root,
            @NonNull ShadowFrameLayout shadowFrame,
            @NonNull MainButton payButton,
            @NonNull ImageView icon,
            @NonNull View divider,
            @NonNull ButtonBinding trialBlock,
            @NonNull TextView title) {
        this.root = root;
        this.shadowFrame = shadowFrame;
        this.payButton = payButton;
        this.icon = icon;
        this.divider = divider;
        this.trialBlock = trialBlock;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MainButtonScreenBinding bind(@NonNull View view) {
        // The order of these checks decides which missing id is reported when several are absent.
        int viewId = R.id.shadow_frame;
        ShadowFrameLayout shadowFrame = ViewBindings.findChildViewById(view, viewId);
        if (shadowFrame != null) {
            viewId = R.id.pay_button;
            MainButton payButton = ViewBindings.findChildViewById(view, viewId);
            if (payButton != null) {
                viewId = R.id.main_screen_icon;
                ImageView icon = ViewBindings.findChildViewById(view, viewId);
                if (icon != null) {
                    viewId = R.id.main_screen_divider;
                    View divider = ViewBindings.findChildViewById(view, viewId);
                    if (divider != null) {
                        viewId = R.id.trial_block;
                        View geniusBlockView = ViewBindings.findChildViewById(view, viewId);
                        if (geniusBlockView != null) {
                            // ButtonBinding.bind runs before the title lookup, so any exception it
                            // throws comes before a missing main_screen_title is reported.
                            ButtonBinding trialBlock = ButtonBinding.bind(geniusBlockView);
                            viewId = R.id.main_screen_title;
                            TextView title = ViewBindings.findChildViewById(view, viewId);
                            if (title != null) {
                                return new MainButtonScreenBinding(
                                        (ConstraintLayout) view,
                                        shadowFrame,
                                        payButton,
                                        icon,
                                        divider,
                                        trialBlock,
                                        title);
                            }
                        }
                    }
                }
            }
        }

        // For example, with the divider missing the chain stops at main_screen_divider and never
        // reaches trial_block or the title.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
