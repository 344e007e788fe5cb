/*
 * Lazily builds one SDK dependency component from base dependencies for the current environment
 * plus a new web-view facade provider, then hands that same instance to later callers.
 */
package app.belvevel

import android.content.Context
import app.config.EnvironmentProvider
import app.di.BaseDepsProvider
import com.yandex.pay.inapps.di.sdk.DaggerSdkComponent
import com.yandex.pay.inapps.di.sdk.SdkComponent
import com.yandex.pay.inapps.feature.webview.impl.WebViewFacadeProviderImpl

internal object SdkComponentHolder {
    
    /**
     * Volatile lets the unlocked first read in getComponent see a component that another thread
     * has published.
     */
    @Volatile
    private var component: SdkComponent? = null
    
    private fun createComponent(context: Context): SdkComponent {
        val sdkDeps = BaseDepsProvider.getDeps(
            context,
            EnvironmentProvider.environment()
        )
        
        return DaggerSdkComponent.factory()
            .create(sdkDeps, WebViewFacadeProviderImpl())
    }
    
    fun getComponent(context: Context): SdkComponent {
        return component ?: synchronized(this) {
            // The second null check inside the lock stops two racing threads from each building a
            // component. Only the first successful caller's context is used.
            component ?: createComponent(context).also { component = it }
        }
    }
}
