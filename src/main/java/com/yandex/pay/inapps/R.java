package com.yandex.pay.inapps;

public final class R {
	private R() {}

	public static final class navigation {
		public static int ypay_payment_graph = 2131820554;

		public static int ypay_pay_graph = 2131820553;

		public static int ypay_pay_authorized_graph = 2131820552;

		public static int ypay_payment_web_view_graph = 2131820555;

		private navigation() {}
	}

	public static final class layout {
		public static int ypay_fragment_login_onboarding = 2131558852;

		public static int ypay_fragment_change_split_card = 2131558845;

		public static int ypay_fragment_bank_selection = 2131558841;

		public static int ypay_fragment_payment_web_view = 2131558860;

		public static int ypay_fragment_new_card_challenge = 2131558853;

		public static int ypay_fragment_add_billing_email = 2131558839;

		public static int ypay_fragment_tfa_code_challenge = 2131558863;

		private layout() {}
	}

	public static final class id {
		public static int ypay_tfacodechallengefragment = 2131363535;

		public static int ypay_change_split_card_title = 2131363427;

		public static int ypay_paymentwebviewfragment = 2131363492;

		public static int ypayErrorTextView = 2131363245;

		public static int ypay_bank_logo = 2131363396;

		public static int payment_graph = 2131362826;

		public static int ypayBankSelectionReloadButton = 2131363153;

		public static int ypayNewCardCheckSaveCard = 2131363292;

		public static int pay_graph = 2131362823;

		public static int ypayNewCardInputData = 2131363293;

		public static int pay_authorized_graph = 2131362821;

		public static int ypayInappLoginImageTitle = 2131363260;

		public static int ypayShimmerRetryView = 2131363341;

		public static int ypayNewCardTextTitle = 2131363295;

		public static int ypayBankSelectionEditSearching = 2131363149;

		public static int ypayCodeChallengeTitle = 2131363227;

		public static int ypayNewCardButtonBack = 2131363290;

		public static int ypayBankSelectionButtonBack = 2131363146;

		public static int ypayMainButton = 2131363286;

		public static int ypayEmailInput = 2131363240;

		public static int ypayCodeChallengeInput = 2131363224;

		public static int ypay_login_onboarding_linear_layout = 2131363470;

		public static int ypayBankSelectionContainerBanks = 2131363147;

		public static int ypay_paymentloadingfragment = 2131363489;

		public static int ypay_addbillingcontact_graph = 2131363386;

		public static int ypayRetryView = 2131363331;

		public static int ypay_addbillingcontactfragment = 2131363387;

		public static int ypay_summary = 2131363525;

		public static int ypay_submit_button = 2131363522;

		public static int ypay_loginonboardingfragment = 2131363471;

		public static int ypay_paymentbankselectionfragment = 2131363487;

		public static int ypay_deeplink_paymentbankselectionfragment = 2131363448;

		public static int ypay_deeplink_payment_graph = 2131363444;

		public static int ypay_deeplink_payment_result_graph = 2131363445;

		public static int ypay_deeplink_newcardchallengefragment = 2131363442;

		public static int ypay_deeplink_payment_sollavia = 2131363443;

		public static int ypay_deeplink_payment_tfacodechallenge = 2131363446;

		public static int ypay_cancel_button = 2131363407;

		public static int ypay_action_global_ypay_server_error_fragment = 2131363383;

		public static int payment_web_view_graph = 2131362837;

		public static int ypay_paymentresultfailfragment = 2131363490;

		public static int ypayCodeChallengeInputWrapper = 2131363225;

		public static int ypayInappLoginButtonLogin = 2131363258;

		public static int ypay_main_title = 2131363474;

		public static int ypay_paymentconfirm3dsfragment = 2131363488;

		public static int ypayAddEmail = 2131363133;

		public static int ypay_inapps_paymentfragment = 2131363466;

		public static int ypay_splash_fragment = 2131363516;

		public static int ypay_paymentresultfragment = 2131363491;

		public static int ypayProgress = 2131363318;

		public static int ypayCodeChallengeSubtitle = 2131363226;

		public static int ypayBankSelectionTitleHeader = 2131363155;

		public static int paymentWebViewRoot = 2131362825;

		public static int ypayNewCardButtonContinue = 2131363291;

		public static int ypay_splash_server_error_fragment = 2131363517;

		public static int ypay_newcardchallengefragment = 2131363475;

		public static int ypayBankSelectionContainerError = 2131363148;

		public static int ypay_deeplink_loading_fragment = 2131363441;

		public static int ypayRetryTextView = 2131363330;

		public static int ypayBankSelectionFade = 2131363150;

		public static int ypay_deeplink_authorized = 2131363436;

		public static int ypayInappLoginButtonReturn = 2131363259;

		public static int ypay_deeplink_splash_graph = 2131363449;

		public static int ypay_change_split_card_description = 2131363426;

		public static int ypay_deeplink_payment_web_view_graph = 2131363447;

		public static int ypayShimmerCodeInput = 2131363340;

		public static int ypay_deeplink_splash_server_error = 2131363450;

		public static int ypayBackButton = 2131363144;

		public static int ypayBankSelectionNoBanksFound = 2131363151;

		public static int ypayBankSelectionRecyclerBanks = 2131363152;

		public static int ypayBankSelectionTextNotLoad = 2131363154;

		public static int ypayNewCardTextSaveCard = 2131363294;

		public static int ypayRetryIcon = 2131363329;

		private id() {}
	}
}
