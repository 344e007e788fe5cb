package stringids;

public abstract class StringRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int nfcScanningText = R.string.ypay_nfc_scanning_text;
    public static int nfcSuccessText = R.string.ypay_nfc_success_text;
}
