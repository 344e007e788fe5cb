/*
 * Typed view holder for a login screen rooted in a ConstraintLayout, holding two MainButtons, a
 * title image, a linear layout and two texts. bind resolves the six children by id in the listed
 * order. The first missing one ends the search with a NullPointerException naming its resource;
 * otherwise the cast root and all six views reach the private constructor.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

public final class InappLoginBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MainButton loginButton;

    @NonNull
    public final MainButton returnButton;

    @NonNull
    public final ImageView titleImage;

    @NonNull
    public final LinearLayout onboardingLayout;

    @NonNull
    public final TextView mainTitle;

    @NonNull
    public final TextView summary;

    private InappLoginBinding(@NonNull ConstraintLayout rootView, @NonNull MainButton loginButton,
            @NonNull MainButton returnButton, @NonNull ImageView titleImage,
            @NonNull LinearLayout onboardingLayout, @NonNull TextView mainTitle,
            @NonNull TextView summary) {
        this.rootView = rootView;
        this.loginButton = loginButton;
        this.returnButton = returnButton;
        this.titleImage = titleImage;
        this.onboardingLayout = onboardingLayout;
        this.mainTitle = mainTitle;
        this.summary = summary;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InappLoginBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // id always holds the last id tried, which after a break is the missing one. If both
        // ypay_main_title and ypay_summary are missing, only ypay_main_title is reported.
        missingId: {
            id = com.yandex.pay.inapps.R.id.ypayInappLoginButtonLogin;
            // loginButton and returnButton share the MainButton type and are told apart only by
            // their ids, so swapping the ids in the layout would swap the fields without any
            // error.
            MainButton loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayInappLoginButtonReturn;
            MainButton returnButton = ViewBindings.findChildViewById(rootView, id);
            if (returnButton == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayInappLoginImageTitle;
            ImageView titleImage = ViewBindings.findChildViewById(rootView, id);
            if (titleImage == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypay_login_onboarding_linear_layout;
            LinearLayout onboardingLayout = ViewBindings.findChildViewById(rootView, id);
            if (onboardingLayout == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypay_main_title;
            TextView mainTitle = ViewBindings.findChildViewById(rootView, id);
            if (mainTitle == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypay_summary;
            TextView summary = ViewBindings.findChildViewById(rootView, id);
            if (summary == null) {
                break missingId;
            }

            // Casting assumes the root view is a ConstraintLayout; any other root type throws
            // ClassCastException here.
            return new InappLoginBinding((ConstraintLayout) rootView, loginButton, returnButton,
                    titleImage, onboardingLayout, mainTitle, summary);
        }
        // Reached only through break. getResourceName turns the int id into its full resource name
        // for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
