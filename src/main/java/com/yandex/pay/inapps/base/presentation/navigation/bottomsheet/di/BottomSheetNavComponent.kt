package com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.di

import com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.BottomSheetNavViewModel
import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import dagger.Subcomponent

/**
 * Fragment-scoped subcomponent of the bottom sheet host; its only output is the factory for
 * BottomSheetNavViewModel.
 */
@FragmentScope
@Subcomponent
internal interface BottomSheetNavComponent {
    val viewModelFactory: BottomSheetNavViewModel.Factory

    @Subcomponent.Factory
    interface Factory : IComponentFactory<BottomSheetNavComponent>
}
