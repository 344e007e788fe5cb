/*
 * Holds the view ids of the payment screens' widgets in mutable static ints. Each field is read
 * from the R.id entry of the same name, and the fields are grouped by a prefix that names the part
 * of the screen they sit in. Because the fields can be assigned, any write here changes the id
 * that every later reader gets.
 */
package res;

/**
 * Abstract and with only static members, so it is read through the class and never instantiated.
 */
public abstract class ViewIds {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int buttonSummaryBackButton = R.id.buttonSummaryBackButton;
    /**
     * Fields stay in alphabetical order across all groups, so a new id goes where its name sorts.
     */
    public static int buttonSummaryIcon = R.id.buttonSummaryIcon;
    public static int buttonSummaryMainButton = R.id.buttonSummaryMainButton;
    public static int buttonSummaryPrimaryText = R.id.buttonSummaryPrimaryText;
    public static int buttonSummarySecondaryText = R.id.buttonSummarySecondaryText;
    /**
     * The cardForm, editRow, inputRow and inputSheet prefixes match the layout fields of the same
     * names in this package's BackendErrorBindings.
     */
    public static int cardFormFirstInput = R.id.cardFormFirstInput;
    public static int cardFormSecondInput = R.id.cardFormSecondInput;
    public static int cardFormSubtitle = R.id.cardFormSubtitle;
    public static int cardFormTitle = R.id.cardFormTitle;
    public static int editRowFooter = R.id.editRowFooter;
    public static int editRowInput = R.id.editRowInput;
    public static int editRowTitle = R.id.editRowTitle;
    public static int inputRowFooter = R.id.inputRowFooter;
    public static int inputRowInput = R.id.inputRowInput;
    public static int inputRowTitle = R.id.inputRowTitle;
    public static int inputSheetDivider = R.id.inputSheetDivider;
    public static int inputSheetIcon = R.id.inputSheetIcon;
    public static int inputSheetInput = R.id.inputSheetInput;
    public static int inputSheetSpacer = R.id.inputSheetSpacer;
    public static int inputSheetSubtitle = R.id.inputSheetSubtitle;
    public static int inputSheetTitle = R.id.inputSheetTitle;
    public static int loaderScreenBackButton = R.id.loaderScreenBackButton;
    public static int loaderScreenCloseImage = R.id.loaderScreenCloseImage;
    public static int loaderScreenLoader = R.id.loaderScreenLoader;
    public static int loaderScreenLogo = R.id.loaderScreenLogo;
    public static int loaderScreenSubtitle = R.id.loaderScreenSubtitle;
    public static int loaderScreenTitle = R.id.loaderScreenTitle;
    /**
     * Renaming a field here means renaming the R.id entry it reads too, since each field reads the
     * id of its own name.
     */
    public static int mainScreenAvatar = R.id.mainScreenAvatar;
    public static int mainScreenBackButton = R.id.mainScreenBackButton;
    public static int mainScreenBottomLayout = R.id.mainScreenBottomLayout;
    public static int mainScreenCard = R.id.mainScreenCard;
    public static int mainScreenCardImage = R.id.mainScreenCardImage;
    public static int mainScreenCarousel = R.id.mainScreenCarousel;
    public static int mainScreenContent = R.id.mainScreenContent;
    public static int mainScreenGradient = R.id.mainScreenGradient;
    public static int mainScreenHostIcon = R.id.mainScreenHostIcon;
    public static int mainScreenLinearContainer = R.id.mainScreenLinearContainer;
    public static int mainScreenLogo = R.id.mainScreenLogo;
    public static int mainScreenMainButton = R.id.mainScreenMainButton;
    public static int mainScreenOverlay = R.id.mainScreenOverlay;
    public static int mainScreenPrice = R.id.mainScreenPrice;
    public static int mainScreenSliderButton = R.id.mainScreenSliderButton;
    public static int mainScreenSpacer = R.id.mainScreenSpacer;
    public static int mainScreenSubtitle = R.id.mainScreenSubtitle;
    public static int mainScreenTitle = R.id.mainScreenTitle;
    public static int mainScreenTooltip = R.id.mainScreenTooltip;
    /**
     * Like loaderScreen and mainScreen, payFooter has its own BackButton id, so a back button is
     * looked up by the prefix of the screen it sits on.
     */
    public static int payFooterBackButton = R.id.payFooterBackButton;
    public static int payFooterDivider = R.id.payFooterDivider;
    public static int payFooterSpacer = R.id.payFooterSpacer;
    public static int payFooterSubtitle = R.id.payFooterSubtitle;
    public static int payFooterTitle = R.id.payFooterTitle;
    /**
     * shimmerPlaceholderOne, Two and Three share their prefix with the shimmerPlaceholder layout
     * field of BackendErrorBindings. In alphabetical order, Three comes before Two.
     */
    public static int shimmerBadge = R.id.shimmerBadge;
    public static int shimmerCaption = R.id.shimmerCaption;
    public static int shimmerFlow = R.id.shimmerFlow;
    public static int shimmerIcon = R.id.shimmerIcon;
    public static int shimmerLabel = R.id.shimmerLabel;
    public static int shimmerLayout = R.id.shimmerLayout;
    public static int shimmerPlaceholderOne = R.id.shimmerPlaceholderOne;
    public static int shimmerPlaceholderThree = R.id.shimmerPlaceholderThree;
    public static int shimmerPlaceholderTwo = R.id.shimmerPlaceholderTwo;
}
