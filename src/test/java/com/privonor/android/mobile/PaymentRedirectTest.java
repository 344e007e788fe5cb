/*
 * Drives PaymentRedirectActivity with view intents that carry a flow nonce and an invoice id, and
 * checks what it starts next, if anything. PaymentFlowRegistry keeps the active flow across tests,
 * so each test ends by unregistering it.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.privonor.android.payments.ui.ActivityPayStation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay station's return link reaches the pay station once, and only for the flow it was made for. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRedirectTest {
    private static final String FLOW = "flow-nonce-1";

    @After
    public void endFlow() {
        // Without this, a flow registered in one test would still be active in the next.
        PaymentFlowRegistry.unregisterPayment(FLOW);
    }

    private static Intent redirect(String nonce, String invoiceId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(
            "app://xpayment.ru.rustore.sdk.pay?__xrn=" + nonce + "&invoice_id=" + invoiceId));
    }

    private static Intent forwarded(Intent redirect) {
        final PaymentRedirectActivity activity =
            Robolectric.buildActivity(PaymentRedirectActivity.class, redirect).create().get();
        // Null when the activity started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void redirectOfTheActiveFlowIsForwardedToThePayStationOnce() {
        PaymentFlowRegistry.registerPayment(FLOW, PaymentFlowRegistry.NonceType.TAGGED);

        final Intent first = forwarded(redirect(FLOW, "9001"));
        assertEquals(ActivityPayStation.class.getName(), first.getComponent().getClassName());
        assertEquals("9001", first.getData().getQueryParameter("invoice_id"));
        // The flags must be exactly these two, so a pay station already on the stack receives the
        // redirect instead of a new copy being stacked on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, first.getFlags());

        // The same redirect a second time starts nothing, so the flow is forwarded only once.
        assertNull(forwarded(redirect(FLOW, "9001")));
    }

    @Test
    public void redirectOfAnotherFlowOrWithNoFlowActiveIsIgnored() {
        // No flow is registered yet at this point.
        assertNull(forwarded(redirect(FLOW, "9002")));

        PaymentFlowRegistry.registerPayment(FLOW, PaymentFlowRegistry.NonceType.TAGGED);
        assertNull(forwarded(redirect("someone-else", "9003")));
    }
}
