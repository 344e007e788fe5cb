/*
 * Stand-in for the pay service's web pages (see PayServer): card, phone and fast-payment pages
 * and the security check (captcha). Plain HTML; none of them pays (only test code marks an
 * invoice paid). They talk to the app through the JavaScript object "Android" that the app's
 * WebView adds:
 *  - payment pages: Android.postMessage(JSON text {"type": "paymentFinished"|"paymentCancelled",
 *    "invoiceId": ...}), then go to the return link;
 *  - security check: POSTs the check's pass URL, then Android.success(); on a failed request
 *    Android.error(message); its close button Android.close().
 */
package stubs.partr

import org.json.JSONObject

internal object PayPages {

    fun card(invoiceId: String, amount: String, returnUrl: String) = payment(
        title = "Card payment",
        invoiceId = invoiceId,
        amount = amount,
        returnUrl = returnUrl,
        fields = """<input id="card" placeholder="Card number" inputmode="numeric"><input id="cvc" placeholder="CVC">""",
    )

    fun phone(invoiceId: String, amount: String, returnUrl: String) = payment(
        title = "Payment from the phone account",
        invoiceId = invoiceId,
        amount = amount,
        returnUrl = returnUrl,
        fields = """<input id="phone" placeholder="+7 900 000-00-00" inputmode="tel">""",
    )

    fun sbp(invoiceId: String, amount: String, returnUrl: String) = payment(
        title = "Fast payment",
        invoiceId = invoiceId,
        amount = amount,
        returnUrl = returnUrl,
        fields = "<p>Confirm the payment in your bank app.</p>",
    )

    private fun payment(title: String, invoiceId: String, amount: String, returnUrl: String, fields: String) = """
        <!DOCTYPE html>
        <html><head><meta charset="utf-8"><title>$title</title></head>
        <body>
        <h1>$title</h1>
        <p>Amount: $amount</p>
        $fields
        <button id="pay" onclick="finish('paymentFinished')">Pay</button>
        <button id="cancel" onclick="finish('paymentCancelled')">Cancel</button>
        <script>
        function finish(type) {
          var message = JSON.stringify({type: type, invoiceId: ${JSONObject.quote(invoiceId)}});
          if (window.Android && window.Android.postMessage) window.Android.postMessage(message);
          var back = ${JSONObject.quote(returnUrl)};
          if (back) window.location.href = back;
        }
        </script>
        </body></html>
    """.trimIndent()

    fun captcha(passUrl: String) = """
        <!DOCTYPE html>
        <html><head><meta charset="utf-8"><title>Security check</title></head>
        <body>
        <h1>Security check</h1>
        <label><input id="human" type="checkbox"> I am a person</label>
        <button id="go" onclick="pass()">Continue</button>
        <button id="close" onclick="window.Android.close()">Close</button>
        <script>
        function pass() {
          if (!document.getElementById('human').checked) return;
          fetch(${JSONObject.quote(passUrl)}, {method: 'POST'})
            .then(function (r) { if (r.ok) window.Android.success(); else window.Android.error('HTTP ' + r.status); })
            .catch(function (e) { window.Android.error(String(e)); });
        }
        </script>
        </body></html>
    """.trimIndent()
}
