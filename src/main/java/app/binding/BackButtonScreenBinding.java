/*
 * Collects the child views of a back-button screen under a ConstraintLayout root, plus a nested
 * binding for its footer. bind walks a chain of eight id lookups, each guarded by a null check, so
 * the first absent view ends the chain and the shared error path reports it. Only when every
 * lookup succeeds is the private constructor called. The footer is the one child not kept as a
 * plain view: it is found by id and then wrapped by DetailsBinding.bind.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

public final class BackButtonScreenBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final BackButtonView backButton;

    /**
     * A child found by the id back_screen_container, distinct from root.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final MainButton payButton;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final DetailsBinding footerBlock;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView titleText;

    private BackButtonScreenBinding(
            @NonNull ConstraintLayout root,
            @NonNull BackButtonView backButton,
            @NonNull ConstraintLayout container,
            @NonNull MainButton payButton,
            @NonNull RecyclerView list,
            @NonNull NestedScrollView scrollView,
            @NonNull DetailsBinding footerBlock,
            @NonNull View divider,
            @NonNull TextView titleText) {
        this.root = root;
        this.backButton = backButton;
        this.container = container;
        this.payButton = payButton;
        this.list = list;
        this.scrollView = scrollView;
        this.footerBlock = footerBlock;
        this.divider = divider;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static BackButtonScreenBinding bind(@NonNull View view) {
        // viewId is reassigned before every lookup so that, on failure, it names the last id
        // tried.
        int viewId = R.id.back_screen_back_button;
        BackButtonView backButton = ViewBindings.findChildViewById(view, viewId);
        if (backButton != null) {
            viewId = R.id.back_screen_container;
            ConstraintLayout container = ViewBindings.findChildViewById(view, viewId);
            if (container != null) {
                viewId = R.id.back_screen_pay_button;
                MainButton payButton = ViewBindings.findChildViewById(view, viewId);
                if (payButton != null) {
                    viewId = R.id.back_screen_list;
                    RecyclerView list = ViewBindings.findChildViewById(view, viewId);
                    if (list != null) {
                        viewId = R.id.back_screen_scroll;
                        NestedScrollView scrollView = ViewBindings.findChildViewById(view, viewId);
                        if (scrollView != null) {
                            viewId = R.id.back_screen_footer;
                            View footer = ViewBindings.findChildViewById(view, viewId);
                            if (footer != null) {
                                // DetailsBinding.bind runs before the divider and title checks, so
                                // an exception from the footer's own binding surfaces first, even
                                // if later views are also missing.
                                DetailsBinding footerBlock = DetailsBinding.bind(footer);
                                viewId = R.id.back_screen_divider;
                                View divider = ViewBindings.findChildViewById(view, viewId);
                                if (divider != null) {
                                    viewId = R.id.back_screen_title;
                                    TextView titleText = ViewBindings.findChildViewById(view, viewId);
                                    if (titleText != null) {
                                        return new BackButtonScreenBinding(
                                                (ConstraintLayout) view,
                                                backButton,
                                                container,
                                                payButton,
                                                list,
                                                scrollView,
                                                footerBlock,
                                                divider,
                                                titleText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when any check fails; with the title absent but everything else present, viewId
        // equals back_screen_title and the message names it.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
