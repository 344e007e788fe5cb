/*
 * Holds the view ids of the list, details, order, payment and split screens in mutable static
 * ints. Each field is read from the R.id entry of the same name and grouped by prefix. The class
 * shares its simple name with res.ViewIds, so the import decides which set of ids a caller sees.
 */
package resources;

/**
 * Abstract with only static members, so it is used through the class and never instantiated.
 */
public abstract class ViewIds {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int actionListBackButton = R.id.actionListBackButton;
    /**
     * Fields stay in alphabetical order across all groups, so a new id goes where its name sorts.
     */
    public static int actionListButton = R.id.actionListButton;
    public static int actionListItems = R.id.actionListItems;
    public static int cardList = R.id.cardList;
    public static int cardListBackButton = R.id.cardListBackButton;
    public static int cardListEmptyLabel = R.id.cardListEmptyLabel;
    public static int detailsDivider = R.id.detailsDivider;
    public static int detailsFooter = R.id.detailsFooter;
    public static int detailsInfoPanel = R.id.detailsInfoPanel;
    public static int detailsNote = R.id.detailsNote;
    public static int detailsPrimaryValue = R.id.detailsPrimaryValue;
    public static int detailsSecondaryValue = R.id.detailsSecondaryValue;
    public static int detailsTitle = R.id.detailsTitle;
    public static int headerAvatar = R.id.headerAvatar;
    public static int headerBackButton = R.id.headerBackButton;
    public static int headerDivider = R.id.headerDivider;
    public static int headerEndIcon = R.id.headerEndIcon;
    public static int headerLogo = R.id.headerLogo;
    public static int headerStartIcon = R.id.headerStartIcon;
    public static int headerTitle = R.id.headerTitle;
    /**
     * The hint, info, shimmer, split and title prefixes match layout fields in this package's
     * BackendErrorBindings.
     */
    public static int hintLabel = R.id.hintLabel;
    public static int infoAmount = R.id.infoAmount;
    public static int infoSubtitle = R.id.infoSubtitle;
    public static int infoTitle = R.id.infoTitle;
    public static int loaderBackButton = R.id.loaderBackButton;
    public static int loaderBackground = R.id.loaderBackground;
    public static int loaderLogo = R.id.loaderLogo;
    public static int loaderOverlay = R.id.loaderOverlay;
    public static int loaderView = R.id.loaderView;
    /**
     * Renaming a field here means renaming the R.id entry it reads too, since each field reads the
     * id of its own name.
     */
    public static int orderAmount = R.id.orderAmount;
    public static int orderContainer = R.id.orderContainer;
    public static int orderIcon = R.id.orderIcon;
    public static int orderPayButton = R.id.orderPayButton;
    public static int orderSubtitle = R.id.orderSubtitle;
    public static int orderTitle = R.id.orderTitle;
    public static int paymentActionButton = R.id.paymentActionButton;
    public static int paymentContainer = R.id.paymentContainer;
    public static int paymentItemList = R.id.paymentItemList;
    public static int paymentTitle = R.id.paymentTitle;
    public static int shimmerFirstPlaceholder = R.id.shimmerFirstPlaceholder;
    public static int shimmerSecondPlaceholder = R.id.shimmerSecondPlaceholder;
    /**
     * split has the most ids of any prefix here, nine, while hint and title have one each.
     */
    public static int splitAmountLabel = R.id.splitAmountLabel;
    public static int splitBalanceLabel = R.id.splitBalanceLabel;
    public static int splitContainer = R.id.splitContainer;
    public static int splitDiscountView = R.id.splitDiscountView;
    public static int splitFooterLabel = R.id.splitFooterLabel;
    public static int splitHintLabel = R.id.splitHintLabel;
    public static int splitIcon = R.id.splitIcon;
    public static int splitPrimaryLabel = R.id.splitPrimaryLabel;
    public static int splitSecondaryLabel = R.id.splitSecondaryLabel;
    public static int titleMessage = R.id.titleMessage;
}
