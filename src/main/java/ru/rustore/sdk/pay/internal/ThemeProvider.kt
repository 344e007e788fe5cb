/*
 * Returns the theme the data source currently holds, read fresh on each call.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.SdkTheme

internal class ThemeProvider(private val dataSource: ThemeDataSource) {

    fun getTheme(): SdkTheme {
        return dataSource.currentTheme.get()
    }
}
