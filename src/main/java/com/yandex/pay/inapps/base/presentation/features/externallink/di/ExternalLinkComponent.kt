/*
 * Fragment-scoped Dagger subcomponent that exposes the ExternalLinkViewModel factory; its nested
 * Factory creates it through the shared IComponentFactory contract.
 */
package com.yandex.pay.inapps.base.presentation.features.externallink.di

import com.yandex.pay.inapps.base.presentation.features.externallink.ExternalLinkViewModel
import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import dagger.Subcomponent

@FragmentScope
@Subcomponent
internal interface ExternalLinkComponent {
    val viewModelFactory: ExternalLinkViewModel.Factory

    @Subcomponent.Factory
    interface Factory : IComponentFactory<ExternalLinkComponent>
}
