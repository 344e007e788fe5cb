package example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The host app's part, and no more: one Activity that calls each part's start and keeps what each
 * returned, line by line, in [results]. Each part joins its start here as it comes into the build.
 */
class ExampleActivity : AppCompatActivity() {
    val results = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_DayNight_NoActionBar)
        super.onCreate(savedInstanceState)
        addOnNewIntentListener { ru.rustore.sdk.pay.RuStorePayClient.instance.intentInteractor.proceedIntent(it) }
        results += PartRStart.run(this)
        results += PartPStart.run(this)
        results += PartYStart.run(this) { results += it }
    }
}
