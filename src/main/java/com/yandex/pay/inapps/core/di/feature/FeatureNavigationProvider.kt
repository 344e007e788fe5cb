package com.yandex.pay.inapps.core.di.feature

import androidx.navigation.NavController
import androidx.navigation.NavGraph

/**
 * Интерфейс для провайдера навигации фичи
 */
interface FeatureNavigationProvider {
    /**
     * Создает навигационный граф для фичи
     */
    fun createNavGraph(navController: NavController): NavGraph
}
