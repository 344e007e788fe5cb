/*
 * Fragment-scoped Dagger subcomponent that hands out the assisted factories for both settings view
 * models. The wizard factory then takes a SavedStateHandle to create its view model.
 */
package com.yandex.pay.inapps.base.presentation.features.usersettings.di

import com.yandex.pay.inapps.base.presentation.features.usersettings.UserSettingsViewModel
import com.yandex.pay.inapps.base.presentation.features.usersettings.WizardSettingsViewModel
import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import dagger.Subcomponent

@FragmentScope
@Subcomponent
internal interface UserSettingsComponent {

    fun wizardSettingsViewModelFactory(): WizardSettingsViewModel.Factory

    fun userSettingsViewModelFactory(): UserSettingsViewModel.Factory

    /**
     * Creates this subcomponent through the shared IComponentFactory contract.
     */
    @Subcomponent.Factory
    interface Factory : IComponentFactory<UserSettingsComponent>
}
