package res;

public abstract class BackendErrorBindings {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int cardForm = R.layout.ypay_card_form;
    public static int editRow = R.layout.ypay_edit_row;
    public static int inputRow = R.layout.ypay_input_row;
    public static int inputSheet = R.layout.ypay_input_sheet;
    public static int shimmerPlaceholder = R.layout.ypay_shimmer_placeholder;
}
