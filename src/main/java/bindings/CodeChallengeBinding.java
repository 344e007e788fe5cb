/*
 * Typed view holder for a code-entry screen rooted in a ConstraintLayout. It covers the code input
 * and its wrapper, the title texts, the main button, a retry row and two shimmer containers. bind
 * looks up eleven children by resource id in declaration order and stops at the first missing one
 * with a NullPointerException naming it. Otherwise it casts the root and passes every view to the
 * private constructor.
 */
package bindings;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

public final class CodeChallengeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BackButtonView backButton;

    @NonNull
    public final EditText codeInput;

    @NonNull
    public final FrameLayout codeInputWrapper;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    @NonNull
    public final MainButton mainButton;

    /**
     * Held as a plain View, so any widget class under ypayRetryIcon passes the lookup.
     */
    @NonNull
    public final View retryIcon;

    @NonNull
    public final TextView retryText;

    @NonNull
    public final LinearLayout retryView;

    @NonNull
    public final ShimmerFrameLayout shimmerCodeInput;

    @NonNull
    public final ShimmerFrameLayout shimmerRetryView;

    /**
     * Private, so bind is the only way to create a binding, and all eleven child references have
     * passed its null checks before reaching here.
     */
    private CodeChallengeBinding(@NonNull ConstraintLayout rootView,
            @NonNull BackButtonView backButton, @NonNull EditText codeInput,
            @NonNull FrameLayout codeInputWrapper, @NonNull TextView subtitle, @NonNull TextView title,
            @NonNull MainButton mainButton, @NonNull View retryIcon, @NonNull TextView retryText,
            @NonNull LinearLayout retryView, @NonNull ShimmerFrameLayout shimmerCodeInput,
            @NonNull ShimmerFrameLayout shimmerRetryView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.codeInput = codeInput;
        this.codeInputWrapper = codeInputWrapper;
        this.subtitle = subtitle;
        this.title = title;
        this.mainButton = mainButton;
        this.retryIcon = retryIcon;
        this.retryText = retryText;
        this.retryView = retryView;
        this.shimmerCodeInput = shimmerCodeInput;
        this.shimmerRetryView = shimmerRetryView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CodeChallengeBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // A failed lookup jumps past the return. For example, a layout lacking
        // ypayCodeChallengeTitle leaves id set to that id, and the four views already found (back
        // button, input, wrapper, subtitle) are discarded.
        missingId: {
            // ypayBackButton and ypayMainButton are also looked up by AddEmailBinding. The search
            // is limited to views under this rootView, so the same ids in another layout don't
            // interfere.
            id = com.yandex.pay.inapps.R.id.ypayBackButton;
            BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayCodeChallengeInput;
            // The assignment's target type fixes the generic result, so a view under this id that
            // is not an EditText fails with ClassCastException rather than with the missing-view
            // error.
            EditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayCodeChallengeInputWrapper;
            FrameLayout codeInputWrapper = ViewBindings.findChildViewById(rootView, id);
            if (codeInputWrapper == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayCodeChallengeSubtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayCodeChallengeTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayMainButton;
            MainButton mainButton = ViewBindings.findChildViewById(rootView, id);
            if (mainButton == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayRetryIcon;
            View retryIcon = ViewBindings.findChildViewById(rootView, id);
            if (retryIcon == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayRetryTextView;
            TextView retryText = ViewBindings.findChildViewById(rootView, id);
            if (retryText == null) {
                break missingId;
            }

            // retryView is a LinearLayout, while retryIcon and retryText are each searched from
            // rootView, not from inside retryView.
            id = com.yandex.pay.inapps.R.id.ypayRetryView;
            LinearLayout retryView = ViewBindings.findChildViewById(rootView, id);
            if (retryView == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayShimmerCodeInput;
            ShimmerFrameLayout shimmerCodeInput = ViewBindings.findChildViewById(rootView, id);
            if (shimmerCodeInput == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayShimmerRetryView;
            ShimmerFrameLayout shimmerRetryView = ViewBindings.findChildViewById(rootView, id);
            if (shimmerRetryView == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout; any other root type
            // throws ClassCastException.
            return new CodeChallengeBinding((ConstraintLayout) rootView, backButton, codeInput,
                    codeInputWrapper, subtitle, title, mainButton, retryIcon, retryText, retryView,
                    shimmerCodeInput, shimmerRetryView);
        }
        // Only reached via break. getResourceName converts the int id into a readable resource
        // name for the message, and it throws Resources.NotFoundException itself if the id is
        // unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
