/*
 * Binds a card-entry form whose ConstraintLayout root holds card number, expiry date and CVV
 * inputs and an icon. inflate creates the layout_card_input layout and passes it to bind. bind
 * checks the four children in the order CVV, expiry, number, icon and throws on the first one that
 * is missing. The root also serves as the container field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.yandex.pay.inapps.base.presentation.views.cardbinding.CardNumberInput;
import com.yandex.pay.inapps.base.presentation.views.cardbinding.CvvInput;
import com.yandex.pay.inapps.base.presentation.views.cardbinding.ExpirationDateInput;

public final class CardInputBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Holds the same object as root.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final CvvInput cvvInput;

    @NonNull
    public final ExpirationDateInput expirationInput;

    @NonNull
    public final CardNumberInput cardNumberInput;

    @NonNull
    public final ImageView icon;

    private CardInputBinding(
            @NonNull ConstraintLayout root,
            @NonNull ConstraintLayout container,
            @NonNull CvvInput cvvInput,
            @NonNull ExpirationDateInput expirationInput,
            @NonNull CardNumberInput cardNumberInput,
            @NonNull ImageView icon) {
        this.root = root;
        this.container = container;
        this.cvvInput = cvvInput;
        this.expirationInput = expirationInput;
        this.cardNumberInput = cardNumberInput;
        this.icon = icon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static CardInputBinding bind(@NonNull View view) {
        // Casting up front means a root of another type throws ClassCastException before any child
        // lookup.
        ConstraintLayout container = (ConstraintLayout) view;
        int viewId = R.id.card_cvv_input;
        CvvInput cvvInput = ViewBindings.findChildViewById(view, viewId);
        if (cvvInput != null) {
            viewId = R.id.card_expiration_input;
            ExpirationDateInput expirationInput = ViewBindings.findChildViewById(view, viewId);
            if (expirationInput != null) {
                viewId = R.id.card_number_input;
                CardNumberInput cardNumberInput = ViewBindings.findChildViewById(view, viewId);
                if (cardNumberInput != null) {
                    viewId = R.id.card_icon;
                    ImageView icon = ViewBindings.findChildViewById(view, viewId);
                    if (icon != null) {
                        return new CardInputBinding(
                                container,
                                container,
                                cvvInput,
                                expirationInput,
                                cardNumberInput,
                                icon);
                    }
                }
            }
        }

        // Builds the message from the id left in viewId; if only the icon is missing, it names
        // card_icon.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    @NonNull
    public static CardInputBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating with attachToRoot false still lets a non-null parent supply layout params for
        // the root, while the add is left to the explicit addView below.
        View view = inflater.inflate(R.layout.layout_card_input, parent, false);
        // Passing true requires a non-null parent, since addView is then called on it.
        if (attachToParent) {
            parent.addView(view);
        }
        // bind runs after any attach, so a missing child throws with the view already added to
        // parent.
        return bind(view);
    }
}
