package app.resourceids;

public abstract class ViewIds {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int snackbarIcon = R.id.snackbarIcon;
    public static int snackbarSubtitle = R.id.snackbarSubtitle;
    public static int snackbarTitle = R.id.snackbarTitle;
}
