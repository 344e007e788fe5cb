/*
 * Typed view holder for a bank-selection screen rooted in a ConstraintLayout. bind resolves ten
 * children by resource id in a fixed order, from the back button to the title header. The first
 * lookup that returns null ends the search with a NullPointerException naming that id. Otherwise
 * the root is cast and all ten views go to the private constructor. The public fields are final,
 * so one binding stays tied to one view tree.
 */
package bindings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.base.presentation.views.contact.ContactEditText;
import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

public final class BankSelectionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BackButtonView backButton;

    @NonNull
    public final ConstraintLayout banksContainer;

    @NonNull
    public final ConstraintLayout errorContainer;

    @NonNull
    public final ContactEditText searchInput;

    /**
     * Declared as a plain View, so whatever widget class the layout places under this id satisfies
     * the lookup.
     */
    @NonNull
    public final View fade;

    @NonNull
    public final TextView noBanksFoundText;

    @NonNull
    public final RecyclerView banksRecycler;

    @NonNull
    public final MainButton reloadButton;

    @NonNull
    public final TextView notLoadText;

    @NonNull
    public final TextView titleHeader;

    /**
     * Private, so instances come only from bind, which has already checked each child argument for
     * null.
     */
    private BankSelectionBinding(@NonNull ConstraintLayout rootView,
            @NonNull BackButtonView backButton, @NonNull ConstraintLayout banksContainer,
            @NonNull ConstraintLayout errorContainer, @NonNull ContactEditText searchInput,
            @NonNull View fade, @NonNull TextView noBanksFoundText,
            @NonNull RecyclerView banksRecycler, @NonNull MainButton reloadButton,
            @NonNull TextView notLoadText, @NonNull TextView titleHeader) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.banksContainer = banksContainer;
        this.errorContainer = errorContainer;
        this.searchInput = searchInput;
        this.fade = fade;
        this.noBanksFoundText = noBanksFoundText;
        this.banksRecycler = banksRecycler;
        this.reloadButton = reloadButton;
        this.notLoadText = notLoadText;
        this.titleHeader = titleHeader;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BankSelectionBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // Order decides the error message. If the search field and the recycler are both absent,
        // id stops at ypayBankSelectionEditSearching and only that name is reported.
        missingId: {
            id = com.yandex.pay.inapps.R.id.ypayBankSelectionButtonBack;
            // findChildViewById searches beneath rootView, not rootView itself, and returns null
            // instead of throwing when nothing matches.
            BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBankSelectionContainerBanks;
            ConstraintLayout banksContainer = ViewBindings.findChildViewById(rootView, id);
            if (banksContainer == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBankSelectionContainerError;
            ConstraintLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
            if (errorContainer == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBankSelectionEditSearching;
            ContactEditText searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBankSelectionFade;
            View fade = ViewBindings.findChildViewById(rootView, id);
            if (fade == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBankSelectionNoBanksFound;
            TextView noBanksFoundText = ViewBindings.findChildViewById(rootView, id);
            if (noBanksFoundText == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBankSelectionRecyclerBanks;
            // The generic result takes its type from this variable. A view of another class under
            // this id fails with ClassCastException rather than with the missing-view error.
            RecyclerView banksRecycler = ViewBindings.findChildViewById(rootView, id);
            if (banksRecycler == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBankSelectionReloadButton;
            MainButton reloadButton = ViewBindings.findChildViewById(rootView, id);
            if (reloadButton == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBankSelectionTextNotLoad;
            TextView notLoadText = ViewBindings.findChildViewById(rootView, id);
            if (notLoadText == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayBankSelectionTitleHeader;
            TextView titleHeader = ViewBindings.findChildViewById(rootView, id);
            if (titleHeader == null) {
                break missingId;
            }

            // Casting rootView assumes the layout root is a ConstraintLayout; a different root
            // type throws ClassCastException even after all ten children were found.
            return new BankSelectionBinding((ConstraintLayout) rootView, backButton, banksContainer,
                    errorContainer, searchInput, fade, noBanksFoundText, banksRecycler, reloadButton,
                    notLoadText, titleHeader);
        }
        // Reached only through break. getResourceName turns the numeric id into its
        // package:type/name string, and it throws Resources.NotFoundException for an id the
        // resources don't know.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
