package localization;

public abstract class StringRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int GenericError = R.string.ypay_generic_error;
}
