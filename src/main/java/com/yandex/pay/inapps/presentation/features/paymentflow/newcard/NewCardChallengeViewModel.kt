/*
 * Drives a card-entry screen that collects a new card's number, expiry and CVV, then pays with it.
 * Each field change validates the input, writes the result into the store state and recomputes the
 * main button's state and label from the focused field. onFormChanged moves focus through number,
 * expiry and CVV, and starts tokenization once all three fields are valid. Tokenization runs three
 * dependent use cases in strict order: open a transaction context, tokenize the card with it, then
 * supply the token to the purchase. Any failure re-enables the form and shows a generic error
 * snackbar.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.newcard

import android.content.Context
import android.text.Editable
import androidx.lifecycle.SavedStateHandle
import payment.card.CardNumber
import payment.card.Cvv
import cardform.CardNumberFormatter
import cardform.ExpirationDateFormatter
import cardform.ExpirationDateParser
import cardform.NetworkImageFacade
import challenge.NewCardChallengeState
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.base.presentation.views.cardbinding.CardInputViewV2
import com.yandex.pay.inapps.base.presentation.views.cardbinding.contract.ExpiryDate
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.presentation.features.paymentflow.newcard.models.NewCardChallengeArgs
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import mainButton.MainButtonViewState
import app.factory.viewmodel.MetricaReporter2 as MetricaReporter
import errors.LabeledItem
import mvi.ui.RouterViewModel
import oauth.OAuthToken
import oauth.of
import payment.card2.CardPaymentUseCase
import paymentdata.PaymentDataRequest
import paymentdata.PaymentDataResponse
import app.ids3.PurchaseToken
import store.ViewModelState
import store.collectIntents
import store.emitState
import store.sendIntent
import strings.StringRes
import tokenization.TokenizeResult
import transaction.TransactionUseCaseA as InitPaymentTokenizationUseCase
import transaction.TransactionUseCaseC as SupplyPaymentDataUseCase
import transaction.TransactionContext
import transaction.TransactionRequest
import app.trust.models.TrustEnvironment
import app.di.storage.FetchUserDetailsUseCase
import ui.utils.getLocale
import util.awaitOrNull
import validation.ValidationFacade

/**
 * The initial state is built in the companion before the store exists, so it reads the token and
 * arguments straight from the auth facade and the saved state. It cannot rely on the instance's
 * args field.
 */
internal class NewCardChallengeViewModel @AssistedInject constructor(
    router: FullscreenRouter,
    storeConfig: StoreConfig,
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val validationFacade: ValidationFacade,
    private val networkImageFacade: NetworkImageFacade,
    private val cardNumberFormatter: CardNumberFormatter,
    private val expirationDateFormatter: ExpirationDateFormatter,
    private val expirationDateParser: ExpirationDateParser,
    private val cardTokenizationUseCase: CardPaymentUseCase,
    private val initPaymentTokenizationUseCase: InitPaymentTokenizationUseCase,
    private val supplyPaymentDataUseCase: SupplyPaymentDataUseCase,
    private val iAuthFacade: IAuthFacade,
    private val trustEnvironment: TrustEnvironment,
    private val metrica: MetricaReporter,
    private val snackbarDataEmitter: SnackbarDataEmitter,
    private val userDetailsRepository: FetchUserDetailsUseCase,
    private val applicationContext: Context,
) : RouterViewModel<NewCardChallengeState, NewCardChallengeSideEffect>(
    initialState = initialState(applicationContext, iAuthFacade, savedStateHandle),
    storeConfig = storeConfig,
    router = router
) {

    /**
     * Read once at construction from the saved state under the companion key. It is null when
     * nothing was stored, and startTokenization then stops with a report.
     */
    private val args: NewCardChallengeArgs? = savedStateHandle[NewCardChallengeArgsKey]

    /**
     * These accessors read the live store value, so a call made right after emitState sees the
     * newly emitted fields. updateButtonState relies on this for the focus and the card number.
     */
    private fun currentState() = store.state.value
    private fun cardInputState() = currentState().cardInput
    private fun currentCvv() = cardInputState().cvvInputState.cvv
    private fun currentDate() = cardInputState().dateInputState.date
    private fun currentCardNumber() = cardInputState().numberInputState.cardNumber
    private fun isCardBindChecked() = currentState().isCardBindChecked

    /**
     * Builds the tokenization request from the live card fields and the context returned by the
     * transaction step. The token is wrapped only when present, so a guest request carries a null
     * OAuth token.
     */
    private fun createPaymentRequest(
        expiry: ExpiryDate.Valid,
        token: String?,
        context: TransactionContext,
    ): CardPaymentUseCase.PaymentRequest {
        // Month and year are padded to two digits and the year gets a "20" prefix. For example,
        // month 3 and year 27 become "03" and "2027".
        val expiryMonth = expiry.month.toString().padStart(2, '0')
        val expiryYear = expiry.year.toString().padStart(2, '0')
        // The stored number may hold grouping spaces, so they are removed to send the bare digits
        // as the PAN.
        val card = CardPaymentUseCase.PaymentRequest.Card(
            pan = currentCardNumber().replace(" ", ""),
            yearExpiration = "20$expiryYear",
            monthExpiration = expiryMonth,
            cvv = currentCvv()
        )
        val context = CardPaymentUseCase.PaymentRequest.Context(
            loginId = context.loginId,
            operationId = context.operationId,
            operation = context.operation,
            uid = context.uid,
        )

        // The service token comes from the environment, not the transaction context, and the same
        // value is reused in every request of the flow.
        return CardPaymentUseCase.PaymentRequest(
            card = card,
            context = context,
            oAuthToken = token?.let { OAuthToken(it) },
            serviceToken = trustEnvironment.serviceToken
        )
    }

    /**
     * Every failure in the payment flow shows this one generic message; the details go only to
     * metrics.
     */
    private fun buildErrorSnackbar(): SnackbarEvent.Show {
        return SnackbarEvent.Show(StringRes.ypay_error_message)
    }

    /**
     * Disables the card input and the whole form and puts the button in its loading state. It is
     * paired with enableForm, which each failure path of startTokenization calls to undo exactly
     * these three fields.
     */
    private suspend fun setLoading(viewModelState: ViewModelState<NewCardChallengeState, NewCardChallengeSideEffect>) {
        viewModelState.emitState {
            state.copy(
                cardInput = state.cardInput.copy(isEnabled = false),
                button = state.button.copy(buttonState = MainButtonViewState.ButtonState.LOADING),
                isFormEnabled = false,
            )
        }
    }

    /**
     * Restores the three fields set by setLoading. The button becomes ENABLED regardless of
     * whether the current input is valid.
     */
    private suspend fun enableForm(viewModelState: ViewModelState<NewCardChallengeState, NewCardChallengeSideEffect>) {
        viewModelState.emitState {
            state.copy(
                cardInput = state.cardInput.copy(isEnabled = true),
                button = state.button.copy(buttonState = MainButtonViewState.ButtonState.ENABLED),
                isFormEnabled = true,
            )
        }
    }

    /**
     * Chooses the button's state and text from whichever field has focus, so only the focused
     * field's rules decide whether the user can continue. The number and date come in as
     * parameters, but the focus, and in the CVV branch the card number, are read from the current
     * state.
     */
    private suspend fun updateButtonState(
        viewModelState: ViewModelState<NewCardChallengeState, NewCardChallengeSideEffect>,
        number: String,
        date: String,
        cvv: String
    ) {
        // The focus is read from state, so callers that change focus must emit it before calling
        // this method for the new focus to take effect.
        val focusedElement = cardInputState().focusedElement
        val (buttonState, buttonText) = when (focusedElement) {
            CardInputViewV2.State.FocusedElement.CardNumberFocus -> {
                val cardNumber = CardNumber(number).value
                val isFormatValid = validationFacade.isNumberFormatValid(cardNumber)
                val isLuhnValid = validationFacade.isNumberLuhnValid(cardNumber)
                if (isFormatValid && isLuhnValid) {
                    MainButtonViewState.ButtonState.ENABLED to applicationContext.getString(
                        StringRes.ypay_continue
                    )
                } else {
                    MainButtonViewState.ButtonState.DISABLED to applicationContext.getString(
                        StringRes.ypay_enter_card_number
                    )
                }
            }

            CardInputViewV2.State.FocusedElement.Details.ExpirationFocus -> {
                val expiryDate = expirationDateParser.parse(date)
                if (validationFacade.isExpiryValid(expiryDate)) {
                    MainButtonViewState.ButtonState.ENABLED to applicationContext.getString(
                        StringRes.ypay_continue
                    )
                } else {
                    MainButtonViewState.ButtonState.DISABLED to applicationContext.getString(
                        StringRes.ypay_enter_expiration_date
                    )
                }
            }

            // The CVV branch needs both the CVV and the expiry to be valid. The card number is
            // passed to the CVV check, so the allowed CVV can depend on the card.
            CardInputViewV2.State.FocusedElement.Details.CvvFocus -> {
                val cvv = Cvv(cvv).value
                val expiryDate = expirationDateParser.parse(date)
                val cardNumber = CardNumber(currentCardNumber()).value
                val isCvvValid = validationFacade.isCvvValid(cvv, cardNumber)
                val isExpiryValid = validationFacade.isExpiryValid(expiryDate)

                if (isCvvValid && isExpiryValid) {
                    // With card binding checked, the label offers to add the card. Otherwise it
                    // shows the amount formatted for the device locale, or an empty amount when
                    // the arguments or the amount are missing.
                    val text = if (isCardBindChecked()) {
                        applicationContext.getString(StringRes.ypay_add_card)
                    } else {
                        applicationContext.getString(
                            StringRes.ypay_pay_amount, args?.orderAmount?.formatForLocale(
                                locale = applicationContext.getLocale(),
                                currencyCode = args.currencyCode
                            ).orEmpty()
                        )
                    }

                    MainButtonViewState.ButtonState.ENABLED to text
                } else if (!isCvvValid) {
                    MainButtonViewState.ButtonState.DISABLED to applicationContext.getString(
                        StringRes.ypay_enter_cvv
                    )
                } else {
                    MainButtonViewState.ButtonState.DISABLED to applicationContext.getString(
                        StringRes.ypay_enter_expiration_date
                    )
                }
            }
        }

        viewModelState.emitState {
            state.copy(
                button = state.button.copy(
                    buttonState = buttonState,
                    titleText = buttonText
                )
            )
        }
    }

    private suspend fun onCvvInput(
        viewModelState: ViewModelState<NewCardChallengeState, NewCardChallengeSideEffect>,
        cvv: String
    ) {
        val cvvValue = Cvv(cvv).value
        val cardNumber = CardNumber(currentCardNumber()).value
        // The CVV is checked only once it has at least three characters. Shorter input stays marked
        // valid, and the button still reflects the real check in updateButtonState.
        val isCvvValid = if (cvv.length >= 3) {
            validationFacade.isCvvValid(cvvValue, cardNumber)
        } else {
            true
        }
        viewModelState.emitState {
            state.copy(
                cardInput = state.cardInput.copy(
                    cvvInputState = CardInputViewV2.State.CvvInputState(
                        cvv = cvv,
                        isValid = isCvvValid,
                    )
                )
            )
        }
        // The state emitted above already holds the new CVV, but the CVV is passed explicitly
        // while the number and date come from state.
        updateButtonState(
            viewModelState = viewModelState,
            number = currentCardNumber(),
            date = currentDate(),
            cvv = cvv
        )
    }

    /**
     * When the date can't be parsed, isRequested decides the flag. During typing (false) a partial
     * date stays valid; focusCvv passes true, so an incomplete date is then marked invalid.
     */
    private suspend fun onDateInput(
        viewModelState: ViewModelState<NewCardChallengeState, NewCardChallengeSideEffect>,
        expiryDate: String,
        isRequested: Boolean = false,
    ) {
        val parsedExpiry = expirationDateParser.parse(expiryDate)
        val isExpiryValid = if (parsedExpiry is ExpiryDate.Valid) {
            validationFacade.isExpiryValid(parsedExpiry)
        } else !isRequested
        // completelyEntered is true only when the text has exactly four characters, whatever the
        // parse result.
        viewModelState.emitState {
            state.copy(
                cardInput = state.cardInput.copy(
                    dateInputState = CardInputViewV2.State.DateInputState(
                        date = expiryDate,
                        isValid = isExpiryValid,
                        completelyEntered = expiryDate.length == 4
                    )
                )
            )
        }
        updateButtonState(
            viewModelState = viewModelState,
            number = currentCardNumber(),
            date = expiryDate,
            cvv = currentCvv()
        )
    }

    /**
     * Computes the network image and a masked label built from the last four digits. For example,
     * "4111 1111 1111 1234" yields a label with "1234".
     */
    private suspend fun onCardNumberInput(
        viewModelState: ViewModelState<NewCardChallengeState, NewCardChallengeSideEffect>,
        number: String
    ) {
        val networkImage = networkImageFacade.cardNetworkImage(number)
        val secureNumber = applicationContext.getString(
            StringRes.ypay_card_number_secured,
            number.replace(" ", "").takeLast(4)
        )
        // The format check applies only once hasLength reports 16. Until then the field is marked
        // valid, so no error appears while typing.
        val isValid = if (validationFacade.hasLength(number, 16)) {
            validationFacade.isNumberFormatValid(number)
        } else true
        viewModelState.emitState {
            state.copy(
                cardInput = state.cardInput.copy(
                    numberInputState = CardInputViewV2.State.NumberInputState(
                        cardNumber = number,
                        cardNumberMasked = secureNumber,
                        isValid = isValid,
                        cardNetworkImage = networkImage,
                    )
                )
            )
        }
        updateButtonState(
            viewModelState = viewModelState,
            number = number,
            date = currentDate(),
            cvv = currentCvv()
        )
    }

    /**
     * Runs the whole payment as one intent: loading state, hide the keyboard, validate the local
     * inputs, then the three network steps in order, each needing the previous step's result.
     */
    private fun startTokenization() {
        collectIntents {
            setLoading(this)
            sendIntent(
                NewCardChallengeSideEffect.HideKeyboard
            )

            // The expiry is parsed again from the stored text because the request needs a Valid
            // date. An invalid date is reported and the form unlocked without any network call.
            val expiryDate = expirationDateParser.parse(currentDate())
            if (expiryDate !is ExpiryDate.Valid) {
                metrica.reportMessage("Empty expiration date in AddNewCardChallenge")
                enableForm(this)
                return@collectIntents
            }

            // Copied into a local so the null check smart-casts for the rest of the block.
            val args = args
            if (args == null) {
                metrica.reportMessage("Empty AddNewCardChallenge arguments")
                enableForm(this)
                return@collectIntents
            }

            // Without a token the uid is an empty string. It is also empty when the user-details
            // fetch yields null through awaitOrNull.
            val token = iAuthFacade.getToken()
            val uid = token?.run {
                userDetailsRepository.getData(OAuthToken.of(token)).awaitOrNull()?.uid
            }.orEmpty()

            // check throws IllegalStateException on a failed Result, and a wrong result type makes
            // the casts throw. Either way the exception lands in the catch below, which logs it,
            // unlocks the form and shows the snackbar.
            try {
                val tokenHandlePayload = TransactionRequest(
                    purchaseToken = args.purchaseToken,
                    token = token,
                    serviceToken = trustEnvironment.serviceToken,
                    uid = uid
                )
                val tokenHandlePayloadResult =
                    initPaymentTokenizationUseCase.execute(tokenHandlePayload)

                // The transaction context is required to build the tokenization request, so
                // nothing continues past a failed first step.
                check(tokenHandlePayloadResult.isSuccess) { "init verification request was failed" }

                val transactionContext = tokenHandlePayloadResult.getOrThrow() as TransactionContext
                val paymentRequest =
                    createPaymentRequest(expiryDate, token, transactionContext)
                val paymentResult = cardTokenizationUseCase.execute(paymentRequest)

                check(paymentResult.isSuccess) { "Tokenization request was failed" }

                val paymentData = paymentResult.getOrThrow() as TokenizeResult
                // The purchase token string is wrapped into its typed form here. The uid sent is
                // the context's loginId, not the uid fetched above.
                val supplyPaymentDataRequest = PaymentDataRequest(
                    paymentCard = paymentData,
                    bindCard = isCardBindChecked(),
                    serviceToken = trustEnvironment.serviceToken,
                    token = token,
                    purchaseToken = PurchaseToken(args.purchaseToken),
                    uid = transactionContext.loginId,
                )
                val supplyPaymentDataResult =
                    supplyPaymentDataUseCase.execute(supplyPaymentDataRequest)

                check(supplyPaymentDataResult.isSuccess) { "Update transaction payment data request was failed" }

                val dataResult = supplyPaymentDataResult.getOrThrow() as PaymentDataResponse
                // A non-SUCCESS status is not an exception. It is reported with its status and
                // code, then the form is unlocked. On SUCCESS nothing else runs here and the form
                // stays in the loading state.
                if (dataResult.status != PaymentDataResponse.Status.SUCCESS) {
                    metrica.reportError(
                        LabeledItem.DetailedErrorEvent(
                            null,
                            message = "SupplyPaymentDataError",
                            extra = mapOf(
                                "status" to dataResult.status.value,
                                "message_code" to dataResult.code.value
                            )
                        )
                    )
                    enableForm(this)
                    snackbarDataEmitter.emit(buildErrorSnackbar())
                }
            } catch (e: Exception) {
                // Errors thrown inside any of the three steps or their checks end here, so the
                // user always gets the form back after a failure.
                metrica.reportError(LabeledItem.ThrowableErrorEvent(e, "tokenization flow was failed"))
                enableForm(this)
                snackbarDataEmitter.emit(buildErrorSnackbar())
            }
        }
    }

    /**
     * The button label depends on the binding flag in the CVV branch, so the button is recomputed
     * after the toggle is emitted.
     */
    fun toggleCardBind() {
        collectIntents {
            emitState {
                state.copy(isCardBindChecked = !state.isCardBindChecked)
            }
            updateButtonState(
                viewModelState = this,
                number = currentCardNumber(),
                date = currentDate(),
                cvv = currentCvv()
            )
        }
    }

    /**
     * Focus is emitted first so both revalidations see CVV focus. The date is then revalidated
     * with isRequested true, so a half-typed date now shows as invalid.
     */
    fun focusCvv() {
        collectIntents {
            emitState {
                state.copy(
                    cardInput = state.cardInput.copy(
                        focusedElement = CardInputViewV2.State.FocusedElement.Details.CvvFocus
                    )
                )
            }
            onDateInput(
                viewModelState = this,
                expiryDate = currentDate(),
                isRequested = true
            )
            // Revalidating the CVV also recomputes the button, leaving the label from the CVV
            // branch as the final one.
            onCvvInput(
                viewModelState = this,
                cvv = currentCvv()
            )
        }
    }

    /**
     * The date is revalidated without isRequested, so an unparseable partial date is not flagged
     * when the user returns to it.
     */
    fun focusExpiration() {
        collectIntents {
            emitState {
                state.copy(
                    cardInput = state.cardInput.copy(
                        focusedElement = CardInputViewV2.State.FocusedElement.Details.ExpirationFocus
                    )
                )
            }
            onDateInput(
                viewModelState = this,
                expiryDate = currentDate()
            )
        }
    }

    /**
     * Returning early keeps repeated requests from re-emitting the same focus and recomputing the
     * button.
     */
    fun focusCardNumber() {
        collectIntents {
            if (cardInputState().focusedElement == CardInputViewV2.State.FocusedElement.CardNumberFocus) {
                return@collectIntents
            }

            emitState {
                state.copy(
                    cardInput = state.cardInput.copy(
                        focusedElement = CardInputViewV2.State.FocusedElement.CardNumberFocus
                    )
                )
            }
            // Re-running the number handler refreshes its validity, masked label and the button
            // text for number focus.
            onCardNumberInput(
                viewModelState = this,
                number = CardNumber(currentCardNumber()).value
            )
        }
    }

    /**
     * Input equal to the stored value is ignored, so echoed text causes no state emission or
     * button recomputation. onCvvChanged and onDateChanged below follow the same rule.
     */
    fun onCardNumberChanged(number: String) {
        collectIntents {
            if (number == currentCardNumber()) {
                return@collectIntents
            }
            onCardNumberInput(
                viewModelState = this,
                number = CardNumber(number).value
            )
        }
    }

    fun onCvvChanged(text: String) {
        collectIntents {
            if (text == currentCvv()) {
                return@collectIntents
            }
            onCvvInput(
                viewModelState = this,
                cvv = text
            )
        }
    }

    fun onDateChanged(date: String) {
        collectIntents {
            if (date == currentDate()) {
                return@collectIntents
            }
            onDateInput(
                viewModelState = this,
                expiryDate = date
            )
            // After a valid expiry the CVV is revalidated and focus moves to it; otherwise focus
            // stays on the expiry. The CVV handler runs before the new focus is emitted, so its
            // button update still uses the previous focus.
            val parsed = expirationDateParser.parse(date)
            val newFocus = if (!validationFacade.isExpiryValid(parsed)) {
                CardInputViewV2.State.FocusedElement.Details.ExpirationFocus
            } else {
                onCvvInput(
                    viewModelState = this,
                    cvv = currentCvv()
                )
                CardInputViewV2.State.FocusedElement.Details.CvvFocus
            }

            emitState {
                state.copy(
                    cardInput = state.cardInput.copy(
                        focusedElement = newFocus
                    )
                )
            }
        }
    }

    /**
     * Delegates to the formatter and returns its formatted text; no state is touched.
     */
    fun formatCardNumber(editable: String): String {
        return cardNumberFormatter.format(editable)
    }

    /**
     * Formats the Editable in place, with the deleting flag passed through, and emits no state.
     */
    fun formatExpiryDate(editable: Editable, isDeleting: Boolean) {
        expirationDateFormatter.format(editable, isDeleting)
    }

    /**
     * Stricter than the per-field flag set in onCardNumberInput, because this requires both a
     * valid format and a valid Luhn check.
     */
    fun isCardNumberValid(): Boolean {
        val cardNumber = CardNumber(currentCardNumber()).value
        return validationFacade.isNumberFormatValid(cardNumber)
                && validationFacade.isNumberLuhnValid(cardNumber)
    }

    /**
     * The field states and the focus are captured before the intent runs, so the decision uses the
     * state at call time. Only the first matching branch runs.
     */
    fun onFormChanged() {
        val cardInput = cardInputState()
        val numberInput = cardInput.numberInputState
        val dateInput = cardInput.dateInputState
        val cvvInput = cardInput.cvvInputState
        val focusedElement = cardInput.focusedElement
        collectIntents {
            // Branch order matters. With a valid number still focused, the form first moves to
            // expiry even if every field is valid. Tokenization starts only once focus has left
            // the number.
            when {
                numberInput.isValid && focusedElement is CardInputViewV2.State.FocusedElement.CardNumberFocus -> {
                    focusExpiration()
                }

                numberInput.isValid && dateInput.isValid && cvvInput.isValid -> {
                    startTokenization()
                }

                dateInput.isValid && focusedElement is CardInputViewV2.State.FocusedElement.Details.ExpirationFocus -> {
                    focusCvv()
                }

                cvvInput.isValid && !dateInput.isValid && focusedElement is CardInputViewV2.State.FocusedElement.Details.CvvFocus -> {
                    focusExpiration()
                }
            }
        }
    }

    /**
     * From the number field, back sends Back and HideKeyboard, then leaves through the router.
     * From the expiry or CVV it only returns focus to the number.
     */
    override fun goBack() {
        val currentFocusedElement = cardInputState().focusedElement
        if (currentFocusedElement is CardInputViewV2.State.FocusedElement.CardNumberFocus) {
            collectIntents {
                sendIntent(
                    NewCardChallengeSideEffect.Back
                )
                sendIntent(
                    NewCardChallengeSideEffect.HideKeyboard
                )
                super.goBack()
            }
        } else {
            focusCardNumber()
        }
    }

    /**
     * Assisted factory through which the SavedStateHandle is supplied when the view model is
     * created.
     */
    @AssistedFactory
    interface Factory :
        IViewModelFactory.ISavedStateHandleViewModelFactory<NewCardChallengeViewModel>

    companion object {
        private const val NewCardChallengeArgsKey = "transaction_args_key"

        /**
         * Builds the starting state with a disabled button prompting for the card number, matching
         * the number-focus branch of updateButtonState.
         */
        private fun initialState(
            applicationContext: Context,
            authFacade: IAuthFacade,
            savedStateHandle: SavedStateHandle
        ): NewCardChallengeState {
            val initial = NewCardChallengeState.initial()
            // Card binding is offered only when a token exists and the saved arguments allow it. A
            // missing token or missing arguments gives false.
            return initial.copy(
                cardInput = initial.cardInput,
                button = initial.button.copy(
                    buttonState = MainButtonViewState.ButtonState.DISABLED,
                    titleText = applicationContext.getString(StringRes.ypay_enter_card_number)
                ),
                isCardBindingAvailable = authFacade.getToken()?.let {
                    OAuthToken.of(it).value
                    savedStateHandle.get<NewCardChallengeArgs>(NewCardChallengeArgsKey)?.isCardBindingAvailable
                        ?: false
                } ?: false
            )
        }
    }
}
