package com.yandex.pay.inapps.core.di.feature

/**
 * Фабрика для создания Dagger-компонента фичи.
 *
 * @param TFeature - тип фичи, для которой создаётся компонент
 * @param TComponent - тип конкретного Dagger-компонента фичи
 * @param TDependencies - тип зависимостей, необходимых для создания компонента
 */
interface FeatureComponentFactory<TFeature : Feature, TComponent : FeatureComponent, TDependencies> {
    /**
     * Создаёт новый экземпляр Dagger-компонента фичи.
     * @param dependencies - зависимости, необходимые для создания компонента
     * @return новый экземпляр Dagger-компонента фичи
     */
    fun create(dependencies: TDependencies): TComponent
}
