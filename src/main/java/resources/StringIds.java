/*
 * Mutable static resource ids for the primary and secondary token sheet labels.
 */
package resources;

public abstract class StringIds {
    public static int LABEL_PRIMARY = R.string.sbp_token_sheet_primary_label;
    public static int LABEL_SECONDARY = R.string.sbp_token_sheet_secondary_label;
}
