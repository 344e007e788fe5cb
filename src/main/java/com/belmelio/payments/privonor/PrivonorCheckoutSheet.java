/*
 * Shows a web checkout page in a full-screen dialog over the host activity and reports how it
 * ended to a listener as a JSON string. show posts to the UI thread. There, open finishes any
 * sheet still held in the static current slot, builds a CheckoutDialog and loads the checkout
 * address. The page reaches the dialog through a JavaScript bridge whose messages are reposted to
 * the main thread, and the dialog calls back into the page through callPage. Depending on the
 * target, a navigation stays in the WebView, opens a sliding redirect layer with its own WebView,
 * or launches another app; activity lifecycle callbacks then detect the return to the host. Every
 * exit runs through finish or abort, which set isFinished first, so each dialog delivers at most
 * one result.
 */
package com.belmelio.payments.privonor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;



import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presents the Privonor checkout in a full-screen, bottom-sheet overlay.
 */
public final class PrivonorCheckoutSheet {

    /**
     * Settings for loading requests to the checkout host through a proxy server.
     */
    public static final class Proxy {
        /**
         * Proxy root with any trailing slash removed; loadThroughProxy appends the request's
         * encoded path and query to it, so a base ending in /api/ becomes /api and path /pay/x.js
         * gives /api/pay/x.js.
         */
        private final String baseUrl;
        /**
         * Name of the header whose value is set to the requested URI's host on each proxied
         * request.
         */
        private final String upstreamHeader;
        /**
         * Name of the header that carries authSecret on every proxied request.
         */
        private final String authHeader;
        private final String authSecret;

        /**
         * @param baseUrl        proxy base URL
         * @param upstreamHeader header naming the upstream host
         * @param authHeader     header carrying {@code authSecret}
         */
        public Proxy(String baseUrl, String upstreamHeader, String authHeader, String authSecret) {
            // A trailing slash would double up with the request path.
            this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
            // A null baseUrl has already thrown a NullPointerException at endsWith above, so an
            // instance always holds a non-null base.
            this.upstreamHeader = upstreamHeader;
            this.authHeader = authHeader;
            this.authSecret = authSecret;
        }
    }

    private static final String TAG = "PrivonorCheckoutSheet";
    /**
     * The three outcome values written into the result JSON; closeOutcome maps any page-reported
     * outcome other than completed or failed to closed.
     */
    private static final String OUTCOME_CLOSED = "closed";
    private static final String OUTCOME_COMPLETED = "completed";
    private static final String OUTCOME_FAILED = "failed";
    /**
     * Name under which the Bridge instance is exposed to the main WebView; destroyWebViews removes
     * the interface by this same name before destroying the view.
     */
    private static final String BRIDGE_NAME = "PrivonorCheckoutNative";
    /**
     * Expression for the page's API object; callPage uses it both as an existence guard and as the
     * call target.
     */
    private static final String PAGE_API = "window.PrivonorCheckoutPage";
    /**
     * Query parameter, with value 1, that restoreCheckoutPage appends when it reloads the checkout
     * page.
     */
    private static final String RETURNED_PARAMETER = "returned";
    /**
     * Extra read from an intent: link and removed before launch; a web address in it is loaded in
     * the WebView when no app takes the intent.
     */
    private static final String BROWSER_FALLBACK_EXTRA = "browser_fallback_url";
    /**
     * Toast text shown when no app handles a link and the checkout page is not the one to be told.
     */
    private static final String MISSING_APP_MESSAGE = "Не найдено приложение для оплаты";
    /**
     * Yields true only when the page API exists and its handleBack returns a truthy value; the
     * double negation forces a boolean, so evaluateJavascript reports the string true or false,
     * and handleBack closes the sheet on anything but true.
     */
    private static final String HANDLE_BACK_SCRIPT =
            "(function(){return !!(window.PrivonorCheckoutPage&&window.PrivonorCheckoutPage.handleBack());})()";

    /**
     * The sheet currently on screen, or null. open replaces it, and release clears it only while
     * it still points to the same dialog, so a late-finishing old dialog cannot clear a newer one.
     */
    private static CheckoutDialog current;

    /**
     * Sizes in dp, turned into pixels by dp(); the header height is also the top margin of each
     * WebView that sits below a header.
     */
    private static final int PANEL_CORNER_RADIUS_DP = 16;
    private static final int PANEL_TOP_GAP_DP = 12;
    private static final int PANEL_HEADER_HEIGHT_DP = 52;
    private static final int GRABBER_WIDTH_DP = 36;
    private static final int GRABBER_HEIGHT_DP = 4;
    private static final int GRABBER_TOP_DP = 8;
    private static final int CLOSE_BUTTON_SIZE_DP = 52;
    private static final int CLOSE_TEXT_SIZE_SP = 20;
    private static final int GRABBER_COLOR = Color.rgb(0x99, 0xA1, 0xAD);
    private static final int CLOSE_TEXT_COLOR = Color.rgb(0x6F, 0x75, 0x7D);
    /**
     * Fade-in runs longer than fade-out; the layer slide has its own duration.
     */
    private static final long DIM_FADE_IN_MS = 220;
    private static final long DIM_FADE_OUT_MS = 160;
    private static final long LAYER_SLIDE_MS = 260;
    /**
     * Black at alpha 140 of 255. The ColorDrawable alpha set through setDimLevel scales this, so
     * level 255 gives this exact colour and level 0 gives none.
     */
    private static final int DIM_COLOR = Color.argb(140, 0, 0, 0);
    /**
     * Target level of the fade-in; the fade-out goes back to 0.
     */
    private static final int DIM_ALPHA_VISIBLE = 255;
    /**
     * A covered strip at the bottom taller than this share of the sheet is treated as the
     * keyboard; a lower one as a system bar.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;


    /**
     * Seven days in milliseconds, 7*24*60*60*1000 = 604800000. Older cache files are ignored on
     * read but left on disk until a new write replaces them.
     */
    private static final long PROXY_CACHE_MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;
    /**
     * Folder name, relative to the folder that holds the checkout page, whose files may be cached;
     * see isCacheableThroughProxy.
     */
    private static final String PROXY_CACHEABLE_DIRECTORY = "vendor/";
    /**
     * Subfolder of the app cache directory that holds proxy cache files, one per URI.
     */
    private static final String PROXY_CACHE_DIRECTORY = "privonor-checkout-proxy";

    /**
     * The page has 30 seconds to send its ready message before onReadyTimeout fails the sheet.
     */
    private static final long READY_TIMEOUT_MS = 30_000;

    /** Intent flags an {@code intent:} link may keep. */
    private static final int ALLOWED_INTENT_FLAGS = 0x3c083010;

    /**
     * Hosts whose https links are handed to the page's handleSbpLink instead of being loaded;
     * isNspk matches them exactly and ignores case, so subdomains do not match.
     */
    private static final String[] NSPK_HOSTS = {"qr.nspk.ru", "sub.nspk.ru"};

    /**
     * Not instantiable; every entry point is static.
     */
    private PrivonorCheckoutSheet() {
    }

    /**
     * Receives a JSON object with outcome, paymentAttempted and error, at most once per show call
     * and on the main thread. deliver logs and swallows any exception it throws.
     */
    public interface Listener {
        void onClosed(String resultJson);
    }

    /**
     * Opens the sheet directly over the given checkout address.
     *
     * @param activity    host activity
     * @param checkoutUrl checkout address, ready to load
     * @param listener    receives a JSON result object once the sheet is gone
     */
    public static void show(Activity activity, String checkoutUrl, Listener listener) {
        // Same flow with no proxy, so every request goes to the original host.
        show(activity, checkoutUrl, null, listener);
    }

    /**
     * Same as {@link #show(Activity, String, Listener)}, but routes checkout fetches through
     * {@code proxy}.
     *
     * @param proxy proxy settings, or {@code null} to load from the original host
     */
    public static void show(Activity activity, String checkoutUrl, Proxy proxy, Listener listener) {
        // runOnUiThread runs open at once when already on the UI thread and posts it otherwise, so
        // callers may use any thread.
        activity.runOnUiThread(() -> open(activity, checkoutUrl, proxy, listener));
    }

    private static void open(Activity activity, String checkoutUrl, Proxy proxy, Listener listener) {
        // An open sheet is finished as closed first, so its listener is told before the new one
        // starts; this happens even when the activity then turns out to be unusable.
        CheckoutDialog replaced = current;
        if (replaced != null) {
            replaced.finish(OUTCOME_CLOSED, "Replaced by a new checkout");
        }
        // A finishing or destroyed activity cannot host a dialog, so the failure goes straight to
        // the listener with paymentAttempted false.
        if (activity.isFinishing() || activity.isDestroyed()) {
            deliver(listener, resultJson(OUTCOME_FAILED, false, "Activity is not available"));
            return;
        }
        CheckoutDialog dialog = null;
        try {
            // A null address makes Uri.parse throw, which reaches the catch with dialog still
            // null; a malformed but non-null address only fails later, through onMainFrameError or
            // the ready timeout.
            dialog = new CheckoutDialog(activity, Uri.parse(checkoutUrl), proxy, listener);
            // current is set before open() so that abort, through release, clears it again if
            // open() throws.
            current = dialog;
            dialog.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to open the Privonor checkout sheet", e);
            // abort removes whatever open() managed to build and reports failed; a null exception
            // message becomes the text null through String.valueOf.
            if (dialog != null) {
                dialog.abort(String.valueOf(e.getMessage()));
            } else {
                deliver(listener, resultJson(OUTCOME_FAILED, false, String.valueOf(e.getMessage())));
            }
        }
    }

    /**
     * Builds the listener payload, for example
     * {"outcome":"closed","paymentAttempted":true,"error":""}. A null error becomes an empty
     * string, so all three keys are present; on a JSONException the catch only logs, and the
     * object built so far is still returned.
     */
    private static String resultJson(String outcome, boolean paymentAttempted, String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("outcome", outcome);
            json.put("paymentAttempted", paymentAttempted);
            json.put("error", error == null ? "" : error);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to build the checkout result", e);
        }
        return json.toString();
    }

    /**
     * A listener exception is logged instead of thrown, so cleanup that already ran is not
     * interrupted; a null listener fails the same way and is logged too.
     */
    private static void deliver(Listener listener, String resultJson) {
        try {
            listener.onClosed(resultJson);
        } catch (RuntimeException e) {
            Log.e(TAG, "Checkout listener failed", e);
        }
    }

    /**
     * The only WebView request headers copied onto a proxied request; no other header, cookies
     * included, is forwarded.
     */
    private static final String[] FORWARDED_REQUEST_HEADERS = {"Accept", "Accept-Language", "User-Agent"};
    /**
     * Response headers passed back to the WebView; the content type travels separately as MIME
     * type and charset.
     */
    private static final String[] FORWARDED_RESPONSE_HEADERS = {
            "Cache-Control", "Content-Language", "Expires", "Last-Modified", "ETag"
    };
    /**
     * Connect and read limits for one proxied request; when one runs out, the IOException makes
     * loadThroughProxy return null.
     */
    private static final int PROXY_CONNECT_TIMEOUT_MS = 15_000;
    private static final int PROXY_READ_TIMEOUT_MS = 30_000;

    /**
     * Adds each key of data as a query parameter through Uri.Builder, which encodes it; for
     * example /pay with {"a":"1"} gives /pay?a=1. Null or empty data returns the URL unchanged.
     */
    private static String withQuery(String url, JSONObject data) {
        if (data == null || data.length() == 0) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            builder.appendQueryParameter(key, data.optString(key));
        }
        return builder.build().toString();
    }

    /**
     * Builds a form-encoded body: key=value pairs joined by &, each side URL-encoded, as UTF-8
     * bytes. {"a":"x y","b":"1"} gives a=x+y&b=1, in the order the object yields its keys; null
     * data gives an empty body.
     */
    private static byte[] encodeFormBody(JSONObject data) {
        StringBuilder body = new StringBuilder();
        if (data != null) {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(encode(key)).append('=').append(encode(data.optString(key)));
            }
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * UTF-8 is a charset every JVM must support, so the checked exception does not occur in
     * practice and is rethrown unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps null to an empty string so callers can compare without null checks; Locale.ROOT keeps
     * case mapping independent of the device language.
     */
    private static String lowerCase(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    /**
     * Schemes that are never handed to another app.
     */
    private static boolean isForbiddenAppScheme(String scheme) {
        // Expects a lower-cased scheme from schemeOf, where empty means the link had none. Web and
        // internal schemes stay in the WebView, and intent links take their own path in
        // openIntentUri.
        return "content".equals(scheme)
                || "file".equals(scheme)
                || "intent".equals(scheme)
                || "".equals(scheme)
                || isWebScheme(scheme)
                || isInternalScheme(scheme);
    }

    /**
     * Schemes the WebView handles by itself.
     */
    private static boolean isInternalScheme(String scheme) {
        // A switch on a null String throws NullPointerException; every caller passes schemeOf
        // output, which is non-null and lower-cased, and the cases only match lower case.
        switch (scheme) {
            case "about":
            case "blob":
            case "data":
            case "javascript":
                return true;
            default:
                return false;
        }
    }

    private static boolean isWebScheme(String scheme) {
        // Case-sensitive, so callers pass lower-cased schemes from schemeOf.
        return "http".equals(scheme) || "https".equals(scheme);
    }

    private static boolean isNspk(Uri uri) {
        String host = uri.getHost();
        // Only https links qualify; an http link to the same host is not treated as an NSPK link.
        if (host == null || !"https".equals(schemeOf(uri))) {
            return false;
        }
        for (String nspk : NSPK_HOSTS) {
            if (nspk.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    private static String schemeOf(Uri uri) {
        // Relative URIs have no scheme, so they become an empty string; lower-casing lets the
        // comparisons elsewhere stay exact.
        String scheme = uri.getScheme();
        return scheme == null ? "" : scheme.toLowerCase(Locale.ROOT);
    }

    /**
     * Owns the sheet: a root FrameLayout carrying the dim, a panel with the main WebView and its
     * header, a redirect layer that slides over it with its own WebView, and a loader. Most state
     * is read and written on the main thread; isFinished is never cleared, so a dialog is not
     * reused after finish or abort.
     */
    private static final class CheckoutDialog extends Dialog {
        private final Activity activity;
        private final Uri checkoutUri;
        private final Proxy proxy;
        private final Listener listener;
        /**
         * Main-thread handler; bridge messages arriving on a WebView thread are reposted here, and
         * it also runs the ready timeout.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Background of root; only its alpha changes, driven by the dim animation.
         */
        private final ColorDrawable dim = new ColorDrawable(DIM_COLOR);
        /**
         * Buffers reused by updateInsets on every layout pass instead of allocating new ones.
         */
        private final Rect visibleFrame = new Rect();
        private final int[] rootLocation = new int[2];
        /**
         * Kept in a field so release removes the same listener instance that createContent added.
         */
        private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::updateInsets;

        private final LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks();
        /**
         * One Runnable instance, so removeCallbacks in the ready handler cancels exactly the post
         * made in open().
         */
        private final Runnable readyTimeout = this::onReadyTimeout;
        /**
         * Pixels per dp, read once at construction; used by dp() and for pixel-to-CSS conversion.
         */
        private final float density;

        private FrameLayout root;
        /**
         * The panel the checkout WebView sits in. While the checkout page itself is shown it has
         * no background, so the dim shows behind the page.
         */
        private FrameLayout panel;

        /**
         * White panel placed above the main panel for redirect pages; it holds a header and, while
         * open, layerWebView.
         */
        private FrameLayout layer;
        /**
         * Main WebView; set to null once destroyed or after its render process is gone, which is
         * why many methods check it first.
         */
        private WebView webView;
        /**
         * WebView of the redirect layer; null when no layer is open.
         */
        private WebView layerWebView;
        private ProgressBar loader;
        /**
         * Whether the main WebView shows a page other than the checkout page. Such a page is
         * shown in a white panel with its own header.
         */
        private boolean isExternal;
        /**
         * Header over the main WebView, visible only on an external page; its close button
         * finishes the sheet as closed.
         */
        private View layerHeader;
        /**
         * When true, NSPK links inside the layer load there instead of going to the checkout page.
         */
        private boolean layerSkipsBankPicker;
        /**
         * When true, the layer closes once the user comes back from an app the sheet launched.
         */
        private boolean layerClosesOnReturn;
        /**
         * Only the fade-in animator is stored here; a fade-out is never kept, so nothing later
         * cancels it.
         */
        private ValueAnimator dimAnimator;

        /**
         * Insets in CSS pixels (dp). volatile because Bridge.getInsets reads them on a WebView
         * thread while updateInsets writes them on the main thread.
         */
        private volatile int topInsetCss;
        private volatile int bottomInsetCss;

        /**
         * Height the panels leave free at the bottom for the keyboard.
         */
        private int keyboardHeight;


        /**
         * Top inset in pixels: the larger of the status bar area and the display cutout.
         */
        private int topInset;

        /**
         * Set by the page's ready message; decides between closed and failed on a load error and
         * whether back asks the page first.
         */
        private boolean isReady;
        /**
         * Only ever set to true; reported as paymentAttempted in the result.
         */
        private boolean paymentAttempted;
        /**
         * Set when startExternal launches an app with expectReturn; onReturnedToApp reads and
         * clears it.
         */
        private boolean openedExternalApp;
        /**
         * Set when the host activity pauses, so the next resume counts as a return to the app.
         */
        private boolean wasPaused;
        private boolean isFinished;
        private boolean isLifecycleRegistered;
        /**
         * Current dim alpha, 0 to 255; animateDim starts new fades from it.
         */
        private int dimLevel;
        /**
         * Holds the API 33 back callback while registered, null otherwise; only
         * registerBackCallback sets it.
         */
        private Object backCallback;

        /**
         * Uses a translucent, title-less theme. Back and outside touches never cancel the dialog
         * on their own; back goes through onBackPressed or the API 33 callback to handleBack.
         */
        CheckoutDialog(Activity activity, Uri checkoutUri, Proxy proxy, Listener listener) {
            super(activity, android.R.style.Theme_Translucent_NoTitleBar);
            this.activity = activity;
            this.checkoutUri = checkoutUri;
            this.proxy = proxy;
            this.listener = listener;
            this.density = activity.getResources().getDisplayMetrics().density;
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        void open() {
            Window window = getWindow();
            // ADJUST_RESIZE makes the keyboard shrink the visible frame, which updateInsets
            // measures; the keyboard starts hidden.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // No window animation; the appearance comes from the dim fade instead.
            window.setWindowAnimations(0);
            configureEdgeToEdge(window);

            // setContentView builds every view, so webView exists before the loadUrl below;
            // lifecycle callbacks are registered before show, so a pause or destroy of the
            // activity is seen from the start.
            setContentView(createContent());
            registerLifecycle();
            show();
            mirrorSystemBars(window);
            // The window becomes focusable only once it is shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // The fade and the ready timeout both start before loading begins, so the 30 seconds
            // include network time.
            animateDim(true, null);
            handler.postDelayed(readyTimeout, READY_TIMEOUT_MS);
            webView.loadUrl(checkoutUri.toString());
        }

        @SuppressWarnings("deprecation")
        private void configureEdgeToEdge(Window window) {
            // Lets content draw under transparent status and navigation bars; updateInsets then
            // measures the covered areas and passes them to the page.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= 29) {
                // No contrast scrims behind the transparent bars.
                window.setStatusBarContrastEnforced(false);
                window.setNavigationBarContrastEnforced(false);
            }
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // ALWAYS on API 30 and up, SHORT_EDGES on 28 and 29, so content extends into the
                // cutout area; cutoutTop supplies the matching top inset.
                attributes.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= 30
                        ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }
            if (Build.VERSION.SDK_INT >= 30) {
                // API 30 and up opt out of decor insets directly; older versions use the legacy
                // layout flags.
                window.setDecorFitsSystemWindows(false);
            } else {
                window.getDecorView().setSystemUiVisibility(edgeToEdgeLegacyFlags());
            }
        }

        @SuppressWarnings("deprecation")
        private void mirrorSystemBars(Window window) {
            // Copies the host activity's hidden system bars onto this dialog, so opening the sheet
            // does not bring back bars a full-screen activity hid; bars the activity shows are
            // left alone.
            View decorView = activity.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsets insets = decorView.getRootWindowInsets();
                WindowInsetsController controller = window.getInsetsController();
                if (insets == null || controller == null) {
                    return;
                }
                // Mask of the bar types hidden in the activity; for example, with only the
                // navigation bar hidden it equals navigationBars(), and with both visible it is 0
                // and nothing changes.
                int hidden = (insets.isVisible(WindowInsets.Type.statusBars())
                        ? 0 : WindowInsets.Type.statusBars())
                        | (insets.isVisible(WindowInsets.Type.navigationBars())
                        ? 0 : WindowInsets.Type.navigationBars());
                if (hidden != 0) {
                    // Hidden bars reappear briefly on a swipe instead of staying visible.
                    controller.setSystemBarsBehavior(
                            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    controller.hide(hidden);
                }
                return;
            }
            // Before API 30, only the activity's hide and immersive bits are copied, then combined
            // with the edge-to-edge layout flags.
            int hidden = decorView.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.getDecorView().setSystemUiVisibility(hidden | edgeToEdgeLegacyFlags());
        }

        @SuppressWarnings("deprecation")
        private static int edgeToEdgeLegacyFlags() {
            // Layout flags for drawing under the status and navigation bars before API 30; used
            // both at setup and when mirroring the bars.
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        private View createContent() {
            Context context = getContext();
            // The dim starts at 0 before it is attached, so the first frame is clear and the
            // fade-in starts from there.
            setDimLevel(0);
            root = new FrameLayout(context);
            root.setBackground(dim);
            // Insets are consumed here; updateInsets applies them instead.
            root.setOnApplyWindowInsetsListener((view, insets) -> consumeInsets(view, insets));
            // Called after every layout pass, including keyboard and rotation changes; release
            // removes it.
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            panel = new FrameLayout(context);
            root.addView(panel, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // Transparent so the dim shows through around the checkout page.
            webView = createWebView(context, Color.TRANSPARENT);
            webView.setVerticalScrollBarEnabled(false);
            // The checkout page ignores touches while a redirect layer is open.
            webView.setOnTouchListener((view, event) -> layerWebView != null);
            // Only the main WebView gets the bridge; pages in the redirect layer cannot post
            // messages.
            webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
            panel.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Closing from the external-page header finishes the whole sheet with no error text.
            layerHeader = createPanelHeader(context, () -> finish(OUTCOME_CLOSED, null));
            layerHeader.setVisibility(View.GONE);
            panel.addView(layerHeader, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    dp(PANEL_HEADER_HEIGHT_DP),
                    Gravity.TOP));

            layer = new FrameLayout(context);
            layer.setBackground(createPanelBackground());
            // Clickable so taps on the layer's empty areas do not reach the panel below.
            layer.setClickable(true);
            layer.setVisibility(View.GONE);
            // The layer's own close button closes only the layer and tells the page through
            // handleRedirectClosed.
            layer.addView(createPanelHeader(context, () -> closeLayer(true)),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            dp(PANEL_HEADER_HEIGHT_DP), Gravity.TOP));
            // The layer is added after the panel so it draws over it; the loader, added last,
            // draws above both.
            root.addView(layer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // White spinner over the dim; hidden when the page reports ready or an external page
            // starts loading.
            loader = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            loader.setIndeterminate(true);
            loader.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
            root.addView(loader,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER));
            return root;
        }

        @SuppressWarnings("deprecation")
        private static WindowInsets consumeInsets(View view, WindowInsets insets) {
            // Returning consumed insets keeps the framework from padding the children;
            // updateInsets positions them by measurement instead.
            if (Build.VERSION.SDK_INT >= 30) {
                return WindowInsets.CONSUMED;
            }
            return insets.consumeSystemWindowInsets().consumeStableInsets();
        }

        private WebView createWebView(Context context, int background) {
            WebView wv = new WebView(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_NoActionBar));
            wv.setBackgroundColor(background);
            wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            wv.setHorizontalScrollBarEnabled(false);
            wv.setFocusable(true);
            wv.setFocusableInTouchMode(true);

            WebSettings settings = wv.getSettings();
            // JavaScript and DOM storage are on, local file and content access are off, pop-up
            // windows are off, and http content on https pages is blocked.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setSupportMultipleWindows(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // CookieManager is process-wide, so accepting cookies applies to every WebView in the
            // app; the third-party setting is set per WebView.
            CookieManager cookies = CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            cookies.setAcceptThirdPartyCookies(wv, true);
            // Remote debugging is turned on only for debuggable builds, and the static call then
            // covers every WebView in the process.
            if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            wv.setWebViewClient(new CheckoutWebViewClient());
            wv.setWebChromeClient(new WebChromeClient());
            return wv;
        }

        /**
         * One instance per WebView, each attached to either the main or the layer WebView;
         * callbacks compare the view with webView and layerWebView to tell them apart.
         */
        private final class CheckoutWebViewClient extends WebViewClient {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // about: loads such as about:blank do not switch modes. Other main-frame loads set
                // the mode by URL; a reload with ?returned=1 still counts as the checkout page
                // because isCheckoutPage ignores the query.
                if (view != webView || url == null || url.startsWith("about:")) {
                    return;
                }
                setExternal(!isCheckoutPage(Uri.parse(url)));
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this off the main thread, so the blocking network and file work in
                // loadThroughProxy does not stall the UI.
                return loadThroughProxy(request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    // A failure while handling a navigation returns true, which cancels that
                    // navigation instead of loading it.
                    return handleNavigation(view, request);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to handle navigation to " + request.getUrl(), e);
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures such as a missing image are ignored.
                if (!request.isForMainFrame()) {
                    return;
                }
                onMainFrameError(view, request.getUrl(), error.getErrorCode() + " " + error.getDescription());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
                // Only main-frame responses with status 400 or higher count as errors.
                if (!request.isForMainFrame() || error.getStatusCode() < 400) {
                    return;
                }
                onMainFrameError(view, request.getUrl(), "HTTP " + error.getStatusCode());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors are never bypassed; the load fails.
                handler.cancel();
                // The failing URL may belong to any page; onMainFrameError acts only on the
                // checkout page in the main WebView.
                onMainFrameError(view, Uri.parse(error.getUrl()), "SSL error " + error.getPrimaryError());
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true keeps the app alive after a renderer crash.
                if (view == layerWebView) {
                    // The field is cleared before destroy so no later code touches the dead view;
                    // losing the layer only closes it, without notifying the page.
                    layerWebView = null;
                    destroyWebView(view);
                    closeLayer(false);
                } else if (view == webView) {
                    // Losing the main renderer ends the sheet, because the checkout page cannot be
                    // recovered in place.
                    webView = null;
                    destroyWebView(view);
                    finish(OUTCOME_CLOSED, "WebView render process is gone");
                } else {
                    destroyWebView(view);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Resends the stored insets after every main-frame load, including reloads by
                // restoreCheckoutPage; callPage drops the call on external pages.
                if (view == webView) {
                    pushInsets();
                }
            }
        }

        /**
         * Returns false to let the WebView load the URL and true when handled here. For example, a
         * link on the checkout page to an https bank page opens in the layer, a same-host checkout
         * link loads in place, and a custom scheme goes to another app.
         */
        private boolean handleNavigation(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String scheme = schemeOf(uri);
            boolean inLayer = view == layerWebView;
            // A missing app is reported to the checkout page only for links from the page itself.
            boolean topLevel = !inLayer && !isExternal;
            if (isWebScheme(scheme)) {
                // Subframe navigations always load unchanged.
                if (!request.isForMainFrame()) {
                    return false;
                }
                if (inLayer) {
                    // Navigating back to the checkout page closes the layer.
                    if (isCheckoutPage(uri)) {
                        closeLayer(true);
                        return true;
                    }
                    // SBP links go to the checkout page unless the layer skips the bank picker.
                    if (!layerSkipsBankPicker && isNspk(uri)) {
                        closeLayer(false);
                        callPage("handleSbpLink(" + JSONObject.quote(uri.toString()) + ")");
                        return true;
                    }
                    return false;
                }
                // On an external page every web navigation stays in the main WebView, and the
                // checkout page itself always loads in place.
                if (isExternal || isCheckoutPage(uri)) {
                    return false;
                }
                if (isNspk(uri)) {
                    callPage("handleSbpLink(" + JSONObject.quote(uri.toString()) + ")");
                    return true;
                }
                // Other pages open in the redirect layer.
                openLayer(uri.toString(), "GET", null, false, true);
                return true;
            }
            // about:, blob:, data: and javascript: URLs load in place in any view.
            if (isInternalScheme(scheme)) {
                return false;
            }
            // A return link acts on where it came from: it closes the layer, swaps an external
            // page back to the checkout page, or tells the checkout page to resume.
            if (isReturnToApp(uri, scheme)) {
                if (inLayer) {
                    closeLayer(true);
                } else if (isExternal) {
                    restoreCheckoutPage();
                } else {
                    callPage("handleResume()");
                }
                return true;
            }
            // intent: links are parsed and sanitised first; any other scheme is opened as a plain
            // VIEW link.
            if ("intent".equals(scheme)) {
                openIntentUri(view, uri.toString(), topLevel);
            } else {
                openApp(uri, null, topLevel);
            }
            return true;
        }

        private boolean isReturnToApp(Uri uri, String scheme) {
            if (scheme.equalsIgnoreCase(activity.getPackageName())) {
                return true;
            }
            // Also app://xpayment.* return links.
            String host = uri.getHost();
            return "app".equals(scheme) && host != null && host.toLowerCase(Locale.ROOT).startsWith("xpayment.");
        }

        /**
         * Fetches GET requests to the checkout host through the proxy. Returns {@code null} to
         * let the WebView load the request itself.
         */
        private WebResourceResponse loadThroughProxy(WebResourceRequest request) {
            Uri uri = request.getUrl();
            if (proxy == null || !"GET".equalsIgnoreCase(request.getMethod()) || !isCheckoutHost(uri)) {
                return null;
            }
            // Files under the vendor directory are kept on disk together with their type.
            boolean cacheable = isCacheableThroughProxy(uri);
            if (cacheable) {
                WebResourceResponse cached = readProxyCache(uri);
                if (cached != null) {
                    return cached;
                }
            }
            HttpURLConnection connection = null;
            try {
                // Only the path and query are kept; the original scheme and port are replaced by
                // the proxy base, and the host travels in the upstream header.
                String query = uri.getEncodedQuery();
                String path = uri.getEncodedPath() == null ? "/" : uri.getEncodedPath();
                URL target = new URL(proxy.baseUrl + path + (query == null ? "" : "?" + query));
                connection = (HttpURLConnection) target.openConnection();
                connection.setConnectTimeout(PROXY_CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(PROXY_READ_TIMEOUT_MS);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty(proxy.upstreamHeader, uri.getHost());
                connection.setRequestProperty(proxy.authHeader, proxy.authSecret);
                Map<String, String> headers = request.getRequestHeaders();
                for (String name : FORWARDED_REQUEST_HEADERS) {
                    String value = findHeader(headers, name);
                    if (value != null) {
                        connection.setRequestProperty(name, value);
                    }
                }
                // getResponseCode sends the request; a network failure or timeout throws an
                // IOException, and the WebView then loads the original URL itself.
                int status = connection.getResponseCode();
                // Statuses of 400 and up supply the error stream, which may be null and is then
                // replaced by an empty body.
                InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                if (body == null) {
                    body = new ByteArrayInputStream(new byte[0]);
                }
                // Only 200 responses are cached; the body is read fully into memory, written to
                // disk, then served from the same bytes.
                if (cacheable && status == HttpURLConnection.HTTP_OK) {
                    byte[] content = readFully(body);
                    writeProxyCache(uri, connection.getContentType(), content);
                    body = new ByteArrayInputStream(content);
                }
                Map<String, String> responseHeaders = new HashMap<>();
                for (String name : FORWARDED_RESPONSE_HEADERS) {
                    String value = connection.getHeaderField(name);
                    if (value != null) {
                        responseHeaders.put(name, value);
                    }
                }
                // An empty reason phrase is replaced by OK because WebResourceResponse does not
                // accept an empty one.
                String message = connection.getResponseMessage();
                return new WebResourceResponse(
                        mimeTypeOf(connection.getContentType()),
                        charsetOf(connection.getContentType()),
                        status,
                        message == null || message.trim().isEmpty() ? "OK" : message,
                        responseHeaders,
                        body);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Proxy request failed for " + uri, e);
                // On success the connection stays open, since the WebView still reads the body
                // from it; only failures disconnect here.
                if (connection != null) {
                    connection.disconnect();
                }
                return null;
            }
        }

        private boolean isCheckoutHost(Uri uri) {
            // Ports are compared as returned, -1 when absent, so an explicit :443 does not match
            // an address without a port.
            return isWebScheme(schemeOf(uri))
                    && equalsIgnoreCase(uri.getHost(), checkoutUri.getHost())
                    && uri.getPort() == checkoutUri.getPort();
        }

        private boolean isCacheableThroughProxy(Uri uri) {
            // Example: checkout path /pay/index.html gives folder /pay/vendor/, so
            // /pay/vendor/lib.js is cacheable while /pay/app.js or /pay/vendor/lib.js?v=2 is not.
            // A checkout path without a slash gives vendor/, which a path starting with / cannot
            // match.
            String checkoutPath = checkoutUri.getPath();
            String assetPath = uri.getPath();
            if (checkoutPath == null || assetPath == null || uri.getQuery() != null) {
                return false;
            }
            int slash = checkoutPath.lastIndexOf('/');
            String directory = checkoutPath.substring(0, slash + 1) + PROXY_CACHEABLE_DIRECTORY;
            return assetPath.startsWith(directory);
        }

        private static boolean equalsIgnoreCase(String a, String b) {
            // Null-safe; two null values count as equal.
            return a == null ? b == null : a.equalsIgnoreCase(b);
        }

        /**
         * Header names are matched ignoring case, because the map's key spelling is not fixed.
         */
        private static String findHeader(Map<String, String> headers, String name) {
            if (headers == null) {
                return null;
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue();
                }
            }
            return null;
        }

        private static String mimeTypeOf(String contentType) {
            // For example, "text/html; charset=utf-8" gives text/html; a missing or empty type
            // gives application/octet-stream.
            if (contentType == null || contentType.isEmpty()) {
                return "application/octet-stream";
            }
            int semicolon = contentType.indexOf(';');
            String mime = semicolon >= 0 ? contentType.substring(0, semicolon) : contentType;
            return mime.trim();
        }

        /**
         * For example, "text/html; charset=\"UTF-8\"" gives UTF-8; substring(8) skips the eight
         * characters of charset=. No charset part gives null.
         */
        private static String charsetOf(String contentType) {
            if (contentType == null) {
                return null;
            }
            String[] parts = contentType.split(";");
            for (String part : parts) {
                String value = part.trim();
                if (lowerCase(value).startsWith("charset=")) {
                    return value.substring(8).replace("\"", "").trim();
                }
            }
            return null;
        }

        /**
         * 4 * 1024 * 1024 = 4194304 bytes; larger bodies are served but not written to disk.
         */
        private static final int PROXY_CACHE_MAX_BYTES = 4 * 1024 * 1024;

        /**
         * A cache file holds the content type written by writeUTF followed by the raw body, so
         * after readUTF the stream sits at the first body byte.
         */
        private WebResourceResponse readProxyCache(Uri uri) {
            File entry = null;
            DataInputStream input = null;
            try {
                entry = proxyCacheFile(uri);
                // A missing or expired file returns null, and the caller fetches through the proxy
                // again.
                if (!entry.isFile() || System.currentTimeMillis() - entry.lastModified() > PROXY_CACHE_MAX_AGE_MS) {
                    return null;
                }
                // The open stream is handed to the WebView as the body.
                input = new DataInputStream(new BufferedInputStream(new FileInputStream(entry)));
                String contentType = input.readUTF();
                return new WebResourceResponse(
                        mimeTypeOf(contentType), charsetOf(contentType), HttpURLConnection.HTTP_OK, "OK",
                        new HashMap<String, String>(), input);
            } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
                Log.w(TAG, "Failed to read cached " + uri, e);
                closeQuietly(input);
                // Drop the unreadable entry.
                if (entry != null && !entry.delete()) {
                    Log.w(TAG, "Failed to delete cached " + uri);
                }
                return null;
            }
        }

        /**
         * A null content type is stored as an empty string, which mimeTypeOf later reads as
         * application/octet-stream.
         */
        private void writeProxyCache(Uri uri, String contentType, byte[] body) {
            // Oversized bodies are not cached.
            if (body.length > PROXY_CACHE_MAX_BYTES) {
                return;
            }
            // Write to a temporary file and rename it into place.
            File temp = null;
            File entry = null;
            try {
                entry = proxyCacheFile(uri);
                File directory = entry.getParentFile();
                if (directory == null || (!directory.isDirectory() && !directory.mkdirs())) {
                    return;
                }
                // The temporary file is created in the target folder, so the rename stays within
                // one filesystem.
                temp = File.createTempFile("asset", ".tmp", directory);
                FileOutputStream stream = new FileOutputStream(temp);
                // Closing the DataOutputStream also closes the file stream; sync flushes the bytes
                // to storage before the rename makes the entry visible.
                try (DataOutputStream output = new DataOutputStream(stream)) {
                    output.writeUTF(contentType == null ? "" : contentType);
                    output.write(body);
                    output.flush();
                    stream.getFD().sync();
                }
                // A temporary file that was not renamed is deleted below.
                if (temp.renameTo(entry)) {
                    temp = null;
                }
            } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
                Log.w(TAG, "Failed to cache " + uri, e);
            } finally {
                if (temp != null && !temp.delete()) {
                    Log.w(TAG, "Failed to delete " + temp);
                }
            }
        }

        /**
         * Reads 16 KiB at a time until end of stream and always closes the input, even on failure.
         */
        private static byte[] readFully(InputStream input) throws IOException {
            try (InputStream stream = input) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[16 * 1024];
                for (int read; (read = stream.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, read);
                }
                return buffer.toByteArray();
            }
        }

        /**
         * The cache file name is the SHA-256 of the full URI string as 64 lowercase hex
         * characters, two per digest byte, so equal URIs map to the same file.
         */
        private File proxyCacheFile(Uri uri) throws NoSuchAlgorithmException {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(uri.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                name.append(String.format(Locale.US, "%02x", b));
            }
            File directory = new File(activity.getCacheDir(), PROXY_CACHE_DIRECTORY);
            return new File(directory, name.toString());
        }

        /**
         * A failed close is logged rather than thrown, because it runs in an error path that
         * already returns null.
         */
        private static void closeQuietly(InputStream input) {
            if (input == null) {
                return;
            }
            try {
                input.close();
            } catch (IOException e) {
                Log.w(TAG, "Failed to close a cached response", e);
            }
        }

        /**
         * Finishes the sheet when the checkout page itself fails to load in the main WebView.
         */
        private void onMainFrameError(WebView view, Uri failedUri, String detail) {
            // The outcome depends on readiness: an HTTP 500 before the ready message gives failed
            // with error "HTTP 500", and the same error after ready gives closed.
            if (isFinished || view != webView || !isCheckoutPage(failedUri)) {
                return;
            }
            Log.w(TAG, "Checkout page failed to load: " + detail);
            finish(isReady ? OUTCOME_CLOSED : OUTCOME_FAILED, detail);
        }

        private boolean isCheckoutPage(Uri uri) {
            // Scheme, host, port and path must all match; query and fragment are ignored, so
            // ?returned=1 still counts as the checkout page.
            return uri != null
                    && equalsIgnoreCase(uri.getScheme(), checkoutUri.getScheme())
                    && equalsIgnoreCase(uri.getHost(), checkoutUri.getHost())
                    && uri.getPort() == checkoutUri.getPort()
                    && pathOf(uri).equals(pathOf(checkoutUri));
        }

        private static String pathOf(Uri uri) {
            String path = uri.getPath();
            return path == null ? "" : path;
        }

        /**
         * toWebView picks where a missing app is reported: to the page through handleAppMissing or
         * as a toast. The page message sends packageName as an empty string when it has none,
         * hence the empty check.
         */
        private void openApp(Uri uri, String preferredPackage, boolean toWebView) {
            String scheme = schemeOf(uri);
            if (isForbiddenAppScheme(scheme)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (preferredPackage != null && !preferredPackage.isEmpty()) {
                // Try the suggested package first, then any app for the link.
                Intent directed = new Intent(intent);
                directed.setPackage(preferredPackage);
                if (startExternal(directed, true)) {
                    return;
                }
            }
            if (startExternal(intent, true)) {
                return;
            }
            reportMissingApp(toWebView);
        }

        /**
         * Launches an {@code intent:} link with its component, selector and most flags removed;
         * falls back to its browser fallback URL or the store page of its package.
         */
        private void openIntentUri(WebView view, String value, boolean toWebView) {
            Intent intent;
            String fallback;
            try {
                // Both parsing and reading the extra can fail; a malformed link is dropped without
                // telling the page.
                intent = Intent.parseUri(value, Intent.URI_INTENT_SCHEME);
                fallback = intent.getStringExtra(BROWSER_FALLBACK_EXTRA);
                // The fallback address is taken out so the launched app does not receive it.
                intent.removeExtra(BROWSER_FALLBACK_EXTRA);
            } catch (URISyntaxException | RuntimeException e) {
                Log.w(TAG, "Malformed intent link", e);
                return;
            }
            String scheme = lowerCase(intent.getScheme());
            // Local files and content providers are never opened from a link.
            if ("file".equals(scheme) || "content".equals(scheme)) {
                reportMissingApp(toWebView);
                return;
            }
            // Only flags in ALLOWED_INTENT_FLAGS survive, and clearing component and selector
            // leaves the system to resolve the app from action, data and categories.
            intent.setFlags(intent.getFlags() & ALLOWED_INTENT_FLAGS);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (startExternal(intent, true)) {
                return;
            }
            // Only an http or https fallback is loaded, and it loads in the WebView the link came
            // from.
            if (fallback != null && isWebScheme(schemeOf(Uri.parse(fallback)))) {
                view.loadUrl(fallback);
                return;
            }
            // As a last resort, a market: link for the intent's package opens; expectReturn is
            // false, so it does not count as a payment attempt.
            String marketPackage = intent.getPackage();
            if (marketPackage != null && !marketPackage.isEmpty()) {
                if (startExternal(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Uri.encode(marketPackage))),
                        false)) {
                    return;
                }
            }
            reportMissingApp(toWebView);
        }

        /**
         * Non-web addresses are ignored; a successful launch does not mark a payment attempt, and
         * a failure shows the toast.
         */
        private void openInBrowser(String url) {
            Uri uri = Uri.parse(url);
            if (!isWebScheme(schemeOf(uri))) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (!startExternal(intent, false)) {
                Toast.makeText(activity, MISSING_APP_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * startActivity throws ActivityNotFoundException, a RuntimeException, when nothing can
         * handle the intent, and false is returned. With expectReturn, a launch marks both flags,
         * which onReturnedToApp reads on resume.
         */
        private boolean startExternal(Intent intent, boolean expectReturn) {
            try {
                startActivityLogged(activity, intent);
            } catch (RuntimeException e) {
                Log.w(TAG, "No activity for " + intent.getData(), e);
                return false;
            }
            if (expectReturn) {
                openedExternalApp = true;
                paymentAttempted = true;
            }
            return true;
        }

        private void openLayer(String url, String method, JSONObject data, boolean skipsBankPicker,
                               boolean closesOnReturn) {
            // A non-web address opens as an app link instead, with a missing app reported to the
            // page.
            Uri uri = Uri.parse(url);
            if (!isWebScheme(schemeOf(uri))) {
                openApp(uri, null, true);
                return;
            }
            // A second redirect replaces the first one's WebView instead of stacking.
            destroyLayerWebView();
            paymentAttempted = true;
            layerSkipsBankPicker = skipsBankPicker;
            layerClosesOnReturn = closesOnReturn;
            layerWebView = createWebView(getContext(), Color.WHITE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The WebView starts below the layer's 52 dp header.
            params.topMargin = dp(PANEL_HEADER_HEIGHT_DP);
            layer.addView(layerWebView, params);
            // Layout runs before loading, so the layer already sits below the current top inset
            // and above the keyboard.
            applyLayout();
            // POST sends data as a form body; every other method loads a GET with data in the
            // query.
            if ("POST".equalsIgnoreCase(method)) {
                layerWebView.postUrl(url, encodeFormBody(data));
            } else {
                layerWebView.loadUrl(withQuery(url, data));
            }
            // The slide from the root's height runs only when the layer was hidden; a redirect
            // into an open layer swaps the content without animation.
            if (layer.getVisibility() != View.VISIBLE) {
                layer.setVisibility(View.VISIBLE);
                layer.setTranslationY(root.getHeight());
                layer.animate().translationY(0).setDuration(LAYER_SLIDE_MS).start();
            }
        }

        private void closeLayer(boolean returnedToPage) {
            // Nothing is open, so there is nothing to close and the page is not notified.
            if (layerWebView == null && layer.getVisibility() != View.VISIBLE) {
                return;
            }
            destroyLayerWebView();
            // Stops a slide still in progress, so it cannot finish after the layer is hidden.
            layer.animate().cancel();
            layer.setVisibility(View.GONE);
            if (returnedToPage) {
                callPage("handleRedirectClosed()");
            }
        }

        /**
         * Skipped while an external page is shown, because the page API lives only on the checkout
         * page. The guard makes the call a no-op if the API is absent. Example: "handleResume()"
         * becomes "window.PrivonorCheckoutPage&&window.PrivonorCheckoutPage.handleResume();".
         */
        private void callPage(String call) {
            if (webView == null || isExternal) {
                return;
            }
            webView.evaluateJavascript(PAGE_API + "&&" + PAGE_API + '.' + call + ';', null);
        }

        /**
         * Methods run on a thread owned by WebView, not the main thread; getInsets reads only
         * volatile fields, and postMessage hands all work to the main handler.
         */
        private final class Bridge {
            @JavascriptInterface
            public String getInsets() {
                // For example {"top":32,"bottom":0}.
                return "{\"top\":" + topInsetCss + ",\"bottom\":" + bottomInsetCss + "}";
            }

            @JavascriptInterface
            public void postMessage(String message) {
                handler.post(() -> onPageMessage(message));
            }
        }

        /**
         * Messages are ignored after finish and while an external page is shown; the type comes
         * from optString, so a missing type is an empty string and falls to default.
         */
        private void onPageMessage(String body) {
            if (isFinished || isExternal) {
                return;
            }
            JSONObject message;
            try {
                message = new JSONObject(body);
            } catch (JSONException e) {
                Log.w(TAG, "Malformed checkout message: " + body, e);
                return;
            }
            switch (message.optString("type")) {
                // Stops the ready timeout, hides the loader and sends the current insets.
                case "ready":
                    isReady = true;
                    handler.removeCallbacks(readyTimeout);
                    loader.setVisibility(View.GONE);
                    pushInsets();
                    break;
                case "attempt":
                    paymentAttempted = true;
                    break;
                case "close":
                    // The page's flag can only raise paymentAttempted, never clear it.
                    if (message.optBoolean("paymentAttempted")) {
                        paymentAttempted = true;
                    }
                    // closeOutcome limits the outcome to the three known values; a missing error
                    // becomes an empty string.
                    finish(closeOutcome(message.optString("outcome")), message.optString("error"));
                    break;
                case "openApp":
                    openApp(
                            Uri.parse(message.optString("url")),
                            message.optString("packageName"),
                            true);
                    break;
                case "openUrl":
                    openInBrowser(message.optString("url"));
                    break;
                case "openRedirect":
                    openLayer(
                            message.optString("url"),
                            message.optString("method"),
                            message.optJSONObject("data"),
                            message.optBoolean("skipBankPicker"),
                            message.optBoolean("closeOnReturn", true));
                    break;
                case "closeRedirect":
                    // Closes the layer without calling handleRedirectClosed, since the request
                    // came from the page.
                    closeLayer(false);
                    break;
                default:
                    break;
            }
        }

        /**
         * Does nothing once the page is ready or while an external page is shown; otherwise the
         * sheet fails.
         */
        private void onReadyTimeout() {
            if (!isReady && !isExternal) {
                finish(OUTCOME_FAILED, "Checkout page did not respond");
            }
        }

        /**
         * Registered on the Application, so it receives every activity's events and filters for
         * the host activity.
         */
        private final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A resume counts only after a pause of the host activity; for example, launching
                // a bank app pauses the host, and coming back resumes it and runs onReturnedToApp.
                if (activity != PrivonorCheckoutSheet.CheckoutDialog.this.activity || !wasPaused) {
                    return;
                }
                wasPaused = false;
                onReturnedToApp();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == PrivonorCheckoutSheet.CheckoutDialog.this.activity) {
                    wasPaused = true;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // finish skips the fade here, since a destroyed activity fails its check, and
                // reports closed at once.
                if (activity == PrivonorCheckoutSheet.CheckoutDialog.this.activity) {
                    finish(OUTCOME_CLOSED, "Activity was destroyed");
                }
            }
        }

        private void onReturnedToApp() {
            if (isFinished || webView == null) {
                return;
            }
            // The flag is cleared at once, so only the first return after a launch counts as
            // coming back from that app.
            boolean openedApp = openedExternalApp;
            openedExternalApp = false;
            // Close the layer after returning from an app it opened, if it asked for that.
            if (layerWebView != null && openedApp && layerClosesOnReturn) {
                closeLayer(false);
            }
            if (isExternal) {
                // An external page is replaced by the checkout only after returning from an app.
                if (openedApp) {
                    restoreCheckoutPage();
                }
            } else {
                callPage("handleResume()");
            }
        }

        /**
         * true sends handleAppMissing to the page; false shows the toast.
         */
        private void reportMissingApp(boolean toWebView) {
            if (toWebView) {
                callPage("handleAppMissing()");
            } else {
                Toast.makeText(activity, MISSING_APP_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Back acts in order: it closes an open layer, leaves an external page, closes a
         * not-yet-ready sheet, and otherwise lets the page decide.
         */
        private void handleBack() {
            if (isFinished || webView == null) {
                return;
            }
            if (layerWebView != null) {
                closeLayer(true);
                return;
            }
            // Back on an external page returns to the checkout page.
            if (isExternal) {
                restoreCheckoutPage();
                return;
            }
            if (!isReady) {
                finish(OUTCOME_CLOSED, null);
                return;
            }
            // The result arrives on the main thread; anything but true, including a null result,
            // closes the sheet.
            webView.evaluateJavascript(HANDLE_BACK_SCRIPT, result -> {
                if (!"true".equals(result)) {
                    finish(OUTCOME_CLOSED, null);
                }
            });
        }

        /**
         * Reloads the checkout page, marked with the {@code returned} query parameter.
         */
        private void restoreCheckoutPage() {
            // Example: checkout address /pay?order=7 is reloaded as /pay?order=7&returned=1;
            // onPageStarted then switches back out of external mode.
            if (webView == null) {
                return;
            }
            // Returning to the checkout page from outside always marks a payment attempt.
            paymentAttempted = true;
            webView.stopLoading();
            webView.loadUrl(checkoutUri
                    .buildUpon()
                    .appendQueryParameter(RETURNED_PARAMETER, "1")
                    .build()
                    .toString());
        }

        /**
         * Switches the main WebView between the transparent checkout page and an external page
         * shown in a white panel with a header.
         */
        private void setExternal(boolean external) {
            // No-op when the mode does not change, so repeated page starts do not redo the layout.
            if (isExternal == external || webView == null) {
                return;
            }
            isExternal = external;
            if (external) {
                // Leaving the checkout page counts as a payment attempt.
                paymentAttempted = true;
                loader.setVisibility(View.GONE);
                // White panel with rounded top corners; on the checkout page it has no background,
                // so the dim shows around the page.
                panel.setBackground(createPanelBackground());
                layerHeader.setVisibility(View.VISIBLE);
                webView.setBackgroundColor(Color.WHITE);
                webView.setVerticalScrollBarEnabled(true);
            } else {
                panel.setBackground(null);
                layerHeader.setVisibility(View.GONE);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setVerticalScrollBarEnabled(false);
            }
            applyLayout();
        }

        /**
         * keyboardHeight lifts both panels above the keyboard; the layer always starts below the
         * top inset, while the panel does so only on an external page.
         */
        private void applyLayout() {
            // On an external page the panel starts below the top inset and the WebView below
            // the header row.
            FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) panel.getLayoutParams();
            panelParams.topMargin = isExternal ? panelTop() : 0;
            panelParams.bottomMargin = keyboardHeight;
            panel.setLayoutParams(panelParams);

            FrameLayout.LayoutParams webParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            webParams.topMargin = isExternal ? dp(PANEL_HEADER_HEIGHT_DP) : 0;
            webView.setLayoutParams(webParams);

            FrameLayout.LayoutParams layerParams = (FrameLayout.LayoutParams) layer.getLayoutParams();
            layerParams.topMargin = panelTop();
            layerParams.bottomMargin = keyboardHeight;
            layer.setLayoutParams(layerParams);
        }

        private int panelTop() {
            // For example, a 96 px top inset at density 2.0 gives 96 + 24 = 120 px.
            return topInset + dp(PANEL_TOP_GAP_DP);
        }

        private GradientDrawable createPanelBackground() {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            float radius = dp(PANEL_CORNER_RADIUS_DP);
            // Radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
            // the top corners are rounded.
            background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            return background;
        }

        private View createPanelHeader(Context context, Runnable onClose) {
            FrameLayout header = new FrameLayout(context);
            // Clickable so touches do not fall through to the page underneath.
            header.setClickable(true);

            View grabber = new View(context);
            GradientDrawable pill = new GradientDrawable();
            pill.setColor(GRABBER_COLOR);
            // A radius of half the height gives fully rounded ends: 2 dp on the 4 dp tall grabber.
            pill.setCornerRadius(dp(GRABBER_HEIGHT_DP) / 2f);
            grabber.setBackground(pill);
            FrameLayout.LayoutParams grabberParams = new FrameLayout.LayoutParams(dp(GRABBER_WIDTH_DP), dp(GRABBER_HEIGHT_DP),
                            Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            grabberParams.topMargin = dp(GRABBER_TOP_DP);
            header.addView(grabber, grabberParams);

            // The 52 dp square close button sits at the end of the header row, vertically centred.
            TextView close = new TextView(context);
            close.setText("✕");
            close.setTextColor(CLOSE_TEXT_COLOR);
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, CLOSE_TEXT_SIZE_SP);
            close.setGravity(Gravity.CENTER);
            close.setContentDescription("Закрыть");
            close.setOnClickListener(v -> onClose.run());
            header.addView(close, new FrameLayout.LayoutParams(dp(CLOSE_BUTTON_SIZE_DP), dp(CLOSE_BUTTON_SIZE_DP),
                            Gravity.CENTER_VERTICAL | Gravity.END));
            return header;
        }

        /**
         * Derives the keyboard height and the top inset from the visible display frame, applies
         * them to the layout and passes the insets to the page.
         */
        private void updateInsets() {
            // Nothing is measured before the first layout, or once the main WebView is gone.
            if (root == null || webView == null || root.getHeight() == 0) {
                return;
            }
            root.getWindowVisibleDisplayFrame(visibleFrame);
            root.getLocationOnScreen(rootLocation);
            // Keyboard height is the root's bottom on screen minus the visible frame's bottom; for
            // example, a root at y 0, 2000 px tall, with visible bottom 1200 gives 800.
            int keyboard = Math.max(0, rootLocation[1] + root.getHeight() - visibleFrame.bottom);
            int relativeTop = Math.max(0, visibleFrame.top - rootLocation[1]);
            int top = Math.max(relativeTop, cutoutTop());
            // 800 exceeds 15% of 2000 (300), so the panels are lifted by 800 and the page gets
            // bottom 0. A 120 px strip is below 300, so nothing is lifted and the page gets bottom
            // 120.
            boolean imeResizedWebView = keyboard > root.getHeight() * KEYBOARD_MIN_HEIGHT_RATIO;
            int keyboardLift = imeResizedWebView ? keyboard : 0;
            int sheetBottom = imeResizedWebView ? 0 : keyboard;
            if (keyboardLift != keyboardHeight || top != topInset) {
                keyboardHeight = keyboardLift;
                topInset = top;
                applyLayout();
            }
            // Pixels become CSS pixels by dividing by density and rounding; for example, 96 px at
            // density 3.0 gives 32.
            int topCss = Math.round(top / density);
            int bottomCss = Math.round(sheetBottom / density);
            // Only changed insets are pushed to the page.
            if (topCss != topInsetCss || bottomCss != bottomInsetCss) {
                topInsetCss = topCss;
                bottomInsetCss = bottomCss;
                pushInsets();
            }
        }

        private int cutoutTop() {
            // Cutout insets exist from API 28; earlier versions report 0.
            if (Build.VERSION.SDK_INT < 28) {
                return 0;
            }
            WindowInsets insets = root.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            return cutout == null ? 0 : cutout.getSafeInsetTop();
        }

        private void pushInsets() {
            // For example setInsets(32,0); callPage skips it while an external page is shown or
            // after the main WebView is gone.
            callPage("setInsets(" + topInsetCss + "," + bottomInsetCss + ")");
        }

        /**
         * The guard keeps repeated onStart calls from registering a second callback.
         */
        private void registerBackCallback() {
            if (backCallback != null) {
                return;
            }
            OnBackInvokedCallback callback = this::handleBack;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
            backCallback = callback;
        }

        private void unregisterBackCallback() {
            if (backCallback == null) {
                return;
            }
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback((OnBackInvokedCallback) backCallback);
            backCallback = null;
        }

        /**
         * The field is cleared before destroy, so code called during destruction sees no layer
         * WebView.
         */
        private void destroyLayerWebView() {
            WebView wv = layerWebView;
            if (wv == null) {
                return;
            }
            layerWebView = null;
            destroyWebView(wv);
        }

        private static void destroyWebView(WebView wv) {
            // The view is stopped and removed from its parent before destroy.
            wv.stopLoading();
            ViewGroup parent = (ViewGroup) wv.getParent();
            if (parent != null) {
                parent.removeView(wv);
            }
            wv.destroy();
        }

        /**
         * The layer goes first, then the main WebView, whose bridge is removed before it is
         * destroyed.
         */
        private void destroyWebViews() {
            destroyLayerWebView();
            if (webView == null) {
                return;
            }
            WebView wv = webView;
            webView = null;
            wv.removeJavascriptInterface(BRIDGE_NAME);
            destroyWebView(wv);
        }

        private void animateDim(boolean show, Runnable onEnd) {
            if (dimAnimator != null) {
                // Cancelling runs the old fade's end callback, if it has one, before the new fade
                // starts.
                dimAnimator.cancel();
            }
            // Start from the current level so an interrupted fade continues smoothly.
            ValueAnimator animator = ValueAnimator.ofInt(dimLevel, show ? DIM_ALPHA_VISIBLE : 0);
            animator.setDuration(show ? DIM_FADE_IN_MS : DIM_FADE_OUT_MS);
            animator.addUpdateListener(a -> setDimLevel((Integer) a.getAnimatedValue()));
            if (onEnd != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    // Cancelling an animator reports both cancel and end; this flag makes onEnd
                    // run once.
                    private boolean isDone;

                    @Override
                    public void onAnimationEnd(Animator a) {
                        if (isDone) {
                            return;
                        }
                        isDone = true;
                        onEnd.run();
                    }

                    @Override
                    public void onAnimationCancel(Animator a) {
                        onAnimationEnd(a);
                    }
                });
            }
            if (show) {
                dimAnimator = animator;
            }
            animator.start();
        }

        private void setDimLevel(int alpha) {
            // Keeps the level for the next fade and applies it to the drawable.
            dimLevel = alpha;
            dim.setAlpha(alpha);
        }

        private void registerLifecycle() {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            isLifecycleRegistered = true;
        }

        private void unregisterLifecycle() {
            // The flag makes unregistering safe to call more than once, from finish or abort.
            if (!isLifecycleRegistered) {
                return;
            }
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            isLifecycleRegistered = false;
        }

        private void release() {
            // Clears current only if it still points to this dialog.
            if (current == this) {
                current = null;
            }
            // Drops the pending ready timeout and any bridge messages not yet handled.
            handler.removeCallbacksAndMessages(null);
            unregisterLifecycle();
            if (root != null) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            if (dimAnimator != null) {
                dimAnimator.cancel();
                dimAnimator = null;
            }
        }

        /**
         * isFinished is set first, so any second finish or abort returns at once. The result is
         * built now, so changes after this point do not alter it.
         */
        void finish(String outcome, String error) {
            if (isFinished) {
                return;
            }
            isFinished = true;
            release();
            String resultJson = resultJson(outcome, paymentAttempted, error);
            // The fade-out runs only while the dialog is still showing on a live activity. The
            // listener is called last, after dismissal and WebView destruction, in both branches.
            if (!activity.isFinishing() && !activity.isDestroyed() && isShowing()) {
                animateDim(false, () -> {
                    dismissSafely();
                    destroyWebViews();
                    deliver(listener, resultJson);
                });
            } else {
                dismissSafely();
                destroyWebViews();
                deliver(listener, resultJson);
            }
        }

        /**
         * Used when opening fails: no fade, outcome failed, and the same teardown order as finish.
         */
        void abort(String error) {
            if (isFinished) {
                return;
            }
            isFinished = true;
            release();
            dismissSafely();
            destroyWebViews();
            deliver(listener, resultJson(OUTCOME_FAILED, paymentAttempted, error));
        }

        private void dismissSafely() {
            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Checkout sheet was already detached", e);
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            // On API 33 and up, back goes through a dispatcher callback that is registered only
            // while the dialog is started.
            if (Build.VERSION.SDK_INT >= 33) {
                registerBackCallback();
            }
        }

        @Override
        protected void onStop() {
            if (Build.VERSION.SDK_INT >= 33) {
                unregisterBackCallback();
            }
            super.onStop();
        }

        @Override
        public void onBackPressed() {
            // The key-event back path for older versions also runs handleBack.
            handleBack();
        }

        /**
         * For example, 16 dp at density 2.75 is 44 px after rounding.
         */
        private int dp(int px) {
            return Math.round(px * density);
        }

        /**
         * Starts an activity, logging the call through SafeDK.
         */
        public static void startActivityLogged(Activity activityToStart, Intent intent) {
            // A null intent is ignored; any exception from startActivity reaches startExternal,
            // which treats it as no app found.
            if (intent == null) {
                return;
            }
            activityToStart.startActivity(intent);
        }
    }

    /**
     * For example, "cancelled" or an empty string becomes closed.
     */
    private static String closeOutcome(String outcome) {
        return OUTCOME_COMPLETED.equals(outcome) || OUTCOME_FAILED.equals(outcome)
                ? outcome : OUTCOME_CLOSED;
    }
}
