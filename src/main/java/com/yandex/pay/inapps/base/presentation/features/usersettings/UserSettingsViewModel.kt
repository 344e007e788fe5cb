/*
 * Drives a user-settings screen by combining the required-fields flow with the
 * selected-billing-contact flow into a list of settings items held in UserSettingsState. Item
 * clicks are routed to other features looked up in an injected destinations map. Observation
 * starts from init, and show and close analytics events are reported at its start and in
 * onCleared. A click counter kept in the state unlocks wizard settings access. That access is
 * stored in WizardSettingsAccessCache and read back whenever the item list is rebuilt, so the
 * separator it adds is kept on later emissions.
 */
package com.yandex.pay.inapps.base.presentation.features.usersettings

import analytics.SettingsCloseScreenEvent
import analytics.SettingsShowScreenEvent
import app.factories.GetSelectedBillingContactUseCase
import checkout.RequiredFields
import com.yandex.pay.inapps.base.presentation.navigation.api.BillingContactsFeature
import com.yandex.pay.inapps.base.presentation.navigation.api.UserSettingsFeature
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import app.contact.ValidatedContact
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import app.factory.viewmodel.MetricaReporter2
import app.requiredfields.RequiredFieldsFlowUseCase
import resources.StringRes
import app.settings3.TextType
import app.settings3.UserSettingsState
import store.collectIntents
import store.emitState
import app.usecase.asFlow
import viewmodel.BaseViewModel
import wizard.WizardSettingsAccessCache

/**
 * Built through the assisted Factory below; destinations must hold entries keyed by the
 * BillingContactsFeature and UserSettingsFeature classes for the navigation methods to work.
 */
internal class UserSettingsViewModel @AssistedInject constructor(
    router: FullscreenRouter,
    storeConfig: StoreConfig,
    authFeature: AuthFeature,
    private val getRequiredFieldsFlowUseCase: RequiredFieldsFlowUseCase,
    private val getSelectedBillingContactFlowUseCase: GetSelectedBillingContactUseCase,
    private val metrica: MetricaReporter2,
    private val wizardSettingsAccessCache: WizardSettingsAccessCache,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
) : BaseViewModel<UserSettingsState, UserSettingsEffect>(
    storeFactory = storeConfig,
    viewState = UserSettingsState.initialState(),
    metrica = metrica,
    authFeature = authFeature,
    router = router,
) {

    init {
        observeSettings()
    }

    /**
     * Account row, always placed last among the rows built in observeSettings; its id is matched
     * in onItemClicked.
     */
    private fun createAccountItem(): UserSettingsItem = UserSettingsItem.ListItem(
        itemId = ACCOUNT_ITEM,
        title = SettingsText.ResText(StringRes.accountTitle),
        subtitle = SettingsText.ResText(
            res = StringRes.accountSubtitle,
            textType = TextType.SECONDARY,
        ),
    )

    @Suppress("detekt.unused")
    private fun createBillingContactItem(
        requiredFields: RequiredFields,
        selectedContact: ValidatedContact?,
    ): UserSettingsItem = UserSettingsItem.ListItem(
        itemId = BILLING_CONTACT_ITEM,
        title = SettingsText.ResText(StringRes.billingContactTitle),
    )

    /**
     * combine emits only after both upstream flows have emitted once, then again on every later
     * emission of either, and each time the whole item list is rebuilt rather than patched.
     */
    private fun observeSettings() {
        collectIntents {
            metrica.reportEvent(SettingsShowScreenEvent.INSTANCE)
            combine(
                getRequiredFieldsFlowUseCase.asFlow(),
                getSelectedBillingContactFlowUseCase.asFlow(),
                transform = { fields, selectedContact ->
                    // The required fields flow is typed loosely; it carries RequiredFields.
                    val requiredFields = fields as RequiredFields
                    val accounts = buildList {
                        // The billing contact row appears only when at least one billing field is
                        // required; an empty billingFields yields just the account row.
                        if (requiredFields.billingFields.isNotEmpty()) {
                            add(
                                createBillingContactItem(
                                    requiredFields = requiredFields,
                                    selectedContact = selectedContact,
                                )
                            )
                        }
                        add(createAccountItem())
                    }
                    emitState {
                        state.copy(
                            items = buildList {
                                addAll(accounts)
                                // Reading the cache here keeps the separator in the rebuilt list
                                // after countShownSettings has granted access.
                                if (wizardSettingsAccessCache.isAccessGranted()) {
                                    add(UserSettingsItem.SeparatorItem)
                                }
                            },
                            contentState = UserSettingsState.ContentState.DATA,
                        )
                    }
                },
            ).collect()
        }
    }

    /**
     * Reports the close event before the base cleanup runs.
     */
    override fun onCleared() {
        metrica.reportEvent(SettingsCloseScreenEvent.INSTANCE)
        super.onCleared()
    }

    /**
     * Ids matching neither constant are ignored.
     */
    fun onItemClicked(itemId: String) {
        when (itemId) {
            ACCOUNT_ITEM -> openScreen(
                screenName = this::class.java.simpleName,
            )
            // The cast fails if destinations has no BillingContactsFeature entry.
            BILLING_CONTACT_ITEM -> router.newRootChain(
                (destinations[BillingContactsFeature::class.java] as BillingContactsFeature).createFeatureRoute(),
            )
        }
    }

    // After more than three clicks the wizard settings access is granted and the separator item is shown.
    fun countShownSettings() {
        // Example: with countWizardClicks at 2, one call raises it to 3; the next call sees 3 >=
        // 3, stores the grant and appends the separator. Later calls find the separator already
        // present and return the state unchanged, so the counter stops growing and no second
        // separator is added.
        collectIntents {
            emitState {
                if (state.countWizardClicks >= 3) {
                    if (state.items.any { it is UserSettingsItem.SeparatorItem }) {
                        state
                    } else {
                        // Stored before the copy so that later rebuilds in observeSettings also
                        // add the separator.
                        wizardSettingsAccessCache.setAccessGranted(true)
                        state.copy(
                            items = buildList {
                                addAll(state.items)
                                add(UserSettingsItem.SeparatorItem)
                            },
                        )
                    }
                } else {
                    state.copy(
                        countWizardClicks = state.countWizardClicks + 1,
                    )
                }
            }
        }
    }

    fun openSettingsScreen() {
        // The cast fails if the map has no UserSettingsFeature entry.
        router.navigateTo((destinations[UserSettingsFeature::class.java] as UserSettingsFeature).userSettingsRoute())
    }

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<UserSettingsViewModel>

    companion object {

        /**
         * Ids shared by the items created above and the branches of onItemClicked.
         */
        private const val ACCOUNT_ITEM: String = "ACCOUNT_ITEM"
        private const val BILLING_CONTACT_ITEM: String = "BILLING_CONTACT_ITEM"
    }
}
