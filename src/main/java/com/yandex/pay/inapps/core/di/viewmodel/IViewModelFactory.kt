package com.yandex.pay.inapps.core.di.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Common parent type; factories implement one nested variant, depending on whether creation needs
 * a SavedStateHandle.
 */
sealed interface IViewModelFactory<TViewModel : ViewModel> {
    /**
     * Интерфейс для создания ViewModel с SavedStateHandle
     */
    interface ISavedStateHandleViewModelFactory<TViewModel : ViewModel> : IViewModelFactory<TViewModel> {
        fun create(savedStateHandle: SavedStateHandle): TViewModel
    }

    /**
     * Интерфейс для создания ViewModel без аргументов
     */
    interface IEmptyArgsViewModelFactory<TViewModel : ViewModel> : IViewModelFactory<TViewModel> {
        fun create(): TViewModel
    }
}
