package com.yandex.pay.inapps.core.di.components.abstrations

/**
 * Интерфейс для сервисов, которые хранят root-компонент активити.
 */
interface IActivityComponentHost<TRootComponent> {
    /**
     * Возвращает корневой компонент активити.
     */
    val rootComponent: TRootComponent
}
