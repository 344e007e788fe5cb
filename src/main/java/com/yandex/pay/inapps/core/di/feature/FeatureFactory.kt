package com.yandex.pay.inapps.core.di.feature

/**
 * Фабрика для создания фич.
 */
interface FeatureFactory {
    /**
     * Создаёт новый экземпляр фичи
     */
    fun create(): Feature
}
