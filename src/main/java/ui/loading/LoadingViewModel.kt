/*
 * Provides the loading screen's state store, which starts from an empty LoadingState and fills in
 * the avatar from user details. On construction it starts collecting the user-details flow. Each
 * emitted value is reduced into the state through AvatarCollector and AvatarReducer.
 */
package ui.loading

import com.yandex.pay.inapps.base.presentation.features.loading.LoadingSideEffect
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.Router
import kotlinx.coroutines.flow.FlowCollector
import mvi.ui.RouterViewModel
import user.profile.UserDetails
import store.ReducerScope
import store.ViewModelState
import store.collectIntents
import app.usecase.asFlow
import user.GetUserDetailsUseCase

internal abstract class LoadingViewModel(
    storeConfig: StoreConfig,
    router: Router,
    private val getUserDetailsUseCase: GetUserDetailsUseCase,
) : RouterViewModel<LoadingState, LoadingSideEffect>(
    initialState = LoadingState(),
    storeConfig = storeConfig,
    router = router,
) {

    init {
        observeAvatar()
    }

    private fun observeAvatar() {
        collectIntents {
            // Each emission of the flow updates the state again.
            getUserDetailsUseCase.asFlow().collect(AvatarCollector(this))
        }
    }

    private class AvatarCollector(
        private val store: ViewModelState<LoadingState, LoadingSideEffect>,
    ) : FlowCollector<UserDetails?> {
        override suspend fun emit(value: UserDetails?) {
            emitAvatar(value)
        }

        suspend fun emitAvatar(details: UserDetails?) {
            store.reduce(AvatarReducer(details)::reduce)
        }

        private class AvatarReducer(
            private val details: UserDetails?,
        ) {
            fun reduce(reducer: ReducerScope<LoadingState>) = with(reducer) {
                // Only the avatar changes. Null details or a missing avatar set it to null, so the
                // fragment shows the placeholder.
                state.copy(avatarDrawable = details?.avatar?.image)
            }
        }
    }
}
