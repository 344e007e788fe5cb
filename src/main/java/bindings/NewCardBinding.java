/*
 * Typed view holder for a new-card screen rooted in a ConstraintLayout. It holds error and title
 * texts, a back button, a continue button, a save-card checkbox with its label, and the card input
 * view. bind looks up the seven children by resource id, stopping at the first absent one with a
 * NullPointerException that names it. If all are present, it casts the root and passes every view
 * to the private constructor.
 */
package bindings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.base.presentation.views.cardbinding.CardInputViewV2;
import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;
import com.yandex.pay.inapps.core.widgets.view.YPayCheckBox;

public final class NewCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final BackButtonView backButton;

    @NonNull
    public final MainButton continueButton;

    @NonNull
    public final YPayCheckBox saveCardCheckBox;

    @NonNull
    public final CardInputViewV2 cardInput;

    @NonNull
    public final TextView saveCardText;

    @NonNull
    public final TextView titleText;

    /**
     * Private, so a binding exists only after bind has found each of the seven children.
     */
    private NewCardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView errorText,
            @NonNull BackButtonView backButton, @NonNull MainButton continueButton,
            @NonNull YPayCheckBox saveCardCheckBox, @NonNull CardInputViewV2 cardInput,
            @NonNull TextView saveCardText, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.errorText = errorText;
        this.backButton = backButton;
        this.continueButton = continueButton;
        this.saveCardCheckBox = saveCardCheckBox;
        this.cardInput = cardInput;
        this.saveCardText = saveCardText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewCardBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // Lookups run in the order written, so when several ids are missing the message names the
        // earliest. A layout lacking both ypayErrorTextView and ypayNewCardTextTitle reports
        // ypayErrorTextView.
        missingId: {
            id = com.yandex.pay.inapps.R.id.ypayErrorTextView;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayNewCardButtonBack;
            BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayNewCardButtonContinue;
            MainButton continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayNewCardCheckSaveCard;
            // The target type fixes the generic result, so a view under this id that is not a
            // YPayCheckBox fails with ClassCastException, not with the missing-view message.
            YPayCheckBox saveCardCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (saveCardCheckBox == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayNewCardInputData;
            CardInputViewV2 cardInput = ViewBindings.findChildViewById(rootView, id);
            if (cardInput == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayNewCardTextSaveCard;
            TextView saveCardText = ViewBindings.findChildViewById(rootView, id);
            if (saveCardText == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayNewCardTextTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast to succeed.
            return new NewCardBinding((ConstraintLayout) rootView, errorText, backButton,
                    continueButton, saveCardCheckBox, cardInput, saveCardText, titleText);
        }
        // Only reached by break. getResourceName resolves the numeric id to a readable name for
        // the message, and it throws Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
