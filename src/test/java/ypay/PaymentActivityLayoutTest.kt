package ypay

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.binding.CoordinatorFragmentBinding
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.pay.R

/**
 * YPayActivity's layout under the payment theme: the binding finds its container and the
 * fragment container holds the NavHostFragment that the activity's graph is set on.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentActivityLayoutTest {

    @Test
    fun layoutHostsTheNavHostUnderThePaymentTheme() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        activity.setTheme(R.style.Theme_YPay)
        controller.create()
        val binding = CoordinatorFragmentBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        controller.start().resume()

        val host = activity.supportFragmentManager.findFragmentById(binding.fragmentContainer.id)
        assertNotNull((host as NavHostFragment).navController)
    }
}
