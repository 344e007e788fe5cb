/*
 * Holds typed references to the views of an add-email screen whose root is a ConstraintLayout.
 * bind looks up four children by resource id in a fixed order and stops at the first one not
 * found, throwing a NullPointerException that names that id's resource. When all four are found,
 * it casts the root and hands every view to the private constructor, and getRoot later returns
 * that same root.
 */
package bindings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.base.presentation.views.contact.ContactEditText;
import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

public final class AddEmailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView addEmailText;

    @NonNull
    public final BackButtonView backButton;

    @NonNull
    public final ContactEditText emailInput;

    @NonNull
    public final MainButton mainButton;

    private AddEmailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView addEmailText,
            @NonNull BackButtonView backButton, @NonNull ContactEditText emailInput,
            @NonNull MainButton mainButton) {
        this.rootView = rootView;
        this.addEmailText = addEmailText;
        this.backButton = backButton;
        this.emailInput = emailInput;
        this.mainButton = mainButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddEmailBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // A failed lookup skips the constructor and discards the views found so far. For example,
        // if ypayEmailInput is absent, the text and back button already located are dropped, and
        // id is left holding ypayEmailInput for the message.
        missingId: {
            id = com.yandex.pay.inapps.R.id.ypayAddEmail;
            // findChildViewById searches beneath rootView, not rootView itself, and yields null
            // instead of throwing when no match exists.
            TextView addEmailText = ViewBindings.findChildViewById(rootView, id);
            if (addEmailText == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBackButton;
            BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayEmailInput;
            ContactEditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayMainButton;
            MainButton mainButton = ViewBindings.findChildViewById(rootView, id);
            if (mainButton == null) {
                break missingId;
            }

            // The cast assumes the layout root is a ConstraintLayout; any other root type throws
            // ClassCastException here even when all four children exist.
            return new AddEmailBinding((ConstraintLayout) rootView, addEmailText, backButton,
                    emailInput, mainButton);
        }
        // Reached only through break. getResourceName turns the int id into its package:type/name
        // string for the message, and it throws Resources.NotFoundException itself if the id is
        // unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
