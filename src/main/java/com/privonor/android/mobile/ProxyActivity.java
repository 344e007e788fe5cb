/*
 * Runs a helper activity that callers get hold of through open(). A singleton RequestManager
 * queues requests, caps how many are outstanding and launches one at a time. The launched instance
 * claims its request by an id carried in the intent, then passes itself to the listener. The
 * instance reports closing on its first resume after a pause, on an activity result or on destroy;
 * releasing the request then launches the next one in the queue. The manager has no locks and is
 * reached from lifecycle callbacks and MainThreadScheduler tasks.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ProxyActivity extends AppCompatActivity {

    /**
     * The id ties a launch intent to its request, and the slot is returned to the allocator on
     * close or failed open. The host is held weakly, so a queued request does not keep its
     * activity alive.
     */
    private static final class Request {

        public final int id;

        public final int slot;

        public final WeakReference<Activity> activityRef;

        public final IListener listener;

        public Request(int id, int slot, Activity activity, IListener listener) {

            this.id = id;
            this.slot = slot;
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
        }
    }

    /**
     * Launched means the start was issued but no instance has claimed it yet. Activated means an
     * instance claimed it, and only a Launched state can become Activated.
     */
    private static abstract class RequestState {

        public final Request request;

        RequestState(Request request) {

            this.request = request;
        }

        public static final class Launched extends RequestState {

            public Activated toActivated() {

                return new Activated(this);
            }

            private Launched(Request request) {

                super(request);
            }
        }

        public static final class Activated extends RequestState {

            private Activated(Launched launched) {

                super(launched.request);
            }
        }
    }

    private static final class RequestManager {

        /**
         * Counts every request from enqueue until its close or failed open, including queued ones,
         * not only running instances.
         */
        private static final int MAX_NUM_ACTIVITIES = 4;

        private static final long LAUNCH_RECLAIM_TIMEOUT_MS = 5000L;

        // Intent extra key carrying the id of the request a launched instance should serve.
        private static final String INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID = String.format("%08X", 0xA37F3031);

        private static final class InstanceHolder {

            public static final RequestManager instance = new RequestManager();
        }

        private final FreeIdList slotAllocator;

        private final ArrayList<Request> queuedRequests;

        /**
         * Null when nothing is launched or active, so at most one request is in flight while the
         * rest wait in queuedRequests.
         */
        private RequestState requestState;

        /**
         * Starts at 1 and wraps from Integer.MAX_VALUE back to 1. Ids are never 0, the value
         * readRequestId returns when the extra is missing.
         */
        private int nextRequestId;

        private RequestManager() {

            slotAllocator = new FreeIdList(MAX_NUM_ACTIVITIES);

            queuedRequests = new ArrayList<>();

            requestState = null;

            nextRequestId = 1;
        }

        public static RequestManager getInstance() {

            return InstanceHolder.instance;
        }

        private static int readRequestId(Intent intent) {

            return intent.getIntExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, 0);
        }

        /**
         * Returns the state only if it is Launched with this id. An intent for a request already
         * claimed, abandoned or never issued gives null.
         */
        private RequestState.Launched launchedRequestFor(int requestId) {

            if(requestState instanceof RequestState.Launched && requestState.request.id == requestId) {
                return (RequestState.Launched)requestState;
            }

            return null;
        }

        /**
         * Exceptions from the listener are logged, not rethrown, so the callers can go on to
         * launch the next request.
         */
        private static void notifyFailedToOpen(IListener listener, Error error) {

            if(listener != null) {
                try {
                    listener.onProxyActivityOpened(Either.left(error));
                }
                catch(Exception listenerErr) {
                    Logger.errorD(
                        listenerErr,
                        "[ProxyActivity] A listener threw while handling a request that will not open (error=%s)",
                        error
                    );
                }
            }
        }

        private void abandonLaunchedRequest(Request request, Error error) {

            // The state is cleared before the listener runs and the next launch starts, so the
            // next request can take its place.
            requestState = null;
            notifyFailedToOpen(request.listener, error);
            launchNextRequest();
        }

        private void reclaimUnlaunchedRequest(Request request) {

            // Compared by identity: if request 3 was claimed 200 ms after launch, the state is
            // Activated and this timer does nothing.
            if(requestState instanceof RequestState.Launched && requestState.request == request) {

                Logger.warn(
                    "[ProxyActivity] Reclaiming the slot of a launch no instance ever claimed (id=%d)",
                    request.id
                );

                abandonLaunchedRequest(
                    request,
                    Error.of(
                        "The proxy activity start produced no instance to serve the request (id=%d timeout_ms=%d)",
                        request.id,
                        LAUNCH_RECLAIM_TIMEOUT_MS
                    )
                );
            }
        }

        private void launchNextRequest() {

            // Requests whose host is gone or finishing are failed and skipped until one is
            // launched or the queue is empty.
            while(requestState == null && !queuedRequests.isEmpty()) {

                Request request = queuedRequests.remove(0);
                Activity host = request.activityRef.get();
                if(host == null || host.isFinishing() || host.isDestroyed()) {

                    Logger.warn(
                        "[ProxyActivity] Dropped a queued request, the activity it was made from is either gone or being destroyed (id=%d)",
                        request.id
                    );

                    notifyFailedToOpen(
                        request.listener,
                        Error.of(
                            "The activity the proxy activity was requested from is gone or being destroyed (id=%d)",
                            request.id
                        )
                    );
                    continue;
                }

                Intent launchIntent = new Intent(host, ProxyActivity.class);
                launchIntent.putExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, request.id);
                // FLAG_ACTIVITY_NO_ANIMATION
                launchIntent.addFlags(0x00010000);

                // Set before the start so both the new instance's claim and the reclaim timer find
                // this request as Launched.
                requestState = new RequestState.Launched(request);
                try {
                    startActivity(host, launchIntent);

                    // Frees the slot if no instance claims the request in time.
                    MainThreadScheduler.scheduleDelayed(
                        () -> reclaimUnlaunchedRequest(request),
                        LAUNCH_RECLAIM_TIMEOUT_MS
                    );
                }
                catch(Exception launchError) {

                    Logger.errorD(
                        launchError,
                        "[ProxyActivity] Failed to start the proxy activity (id=%d activity=%s)",
                        request.id,
                        host.getClass().getName()
                    );

                    // A refused start frees the single in-flight position and moves on to the next
                    // queued request.
                    requestState = null;
                    notifyFailedToOpen(
                        request.listener,
                        Error.of(
                            launchError,
                            "The platform refused to start the proxy activity (id=%d activity=%s)",
                            request.id,
                            host.getClass().getName()
                        )
                    );
                    continue;
                }
            }
        }

        public Request claimLaunchedRequest(Intent launchIntent) {

            RequestState.Launched state = launchedRequestFor(readRequestId(launchIntent));
            if(state == null) {
                return null;
            }

            // Moving to Activated stops the reclaim timer from abandoning the request and lets
            // releaseActiveRequest accept it later.
            requestState = state.toActivated();
            return requestState.request;
        }

        /**
         * An intent delivered to an existing instance through onNewIntent is never claimed.
         * Abandoning it now fails it without waiting for the reclaim timeout.
         */
        public void discardLaunchedRequest(Intent launchIntent) {

            RequestState.Launched state = launchedRequestFor(readRequestId(launchIntent));
            if(state != null) {
                abandonLaunchedRequest(
                    state.request,
                    Error.of(
                        "The proxy activity request was redelivered into a live instance that will never serve it (id=%d)",
                        state.request.id
                    )
                );
            }
        }

        public void releaseActiveRequest(Request request) {

            // Only the instance holding the Activated request may clear the state. Any other call
            // is logged and changes nothing.
            if(!(requestState instanceof RequestState.Activated && requestState.request == request)) {

                Logger.warn(
                    "[ProxyActivity] Ignored a slot release from an instance that does not hold it (id=%d)",
                    request.id
                );
                return;
            }

            requestState = null;
            launchNextRequest();
        }

        public void enqueueRequest(Activity activity, IListener listener) {

            // A slot is taken at enqueue time, so with 4 requests outstanding a fifth gets the
            // error. The error is posted through the scheduler rather than delivered from inside
            // open().
            int slot = slotAllocator.alloc();
            if(slot <= 0) {
                MainThreadScheduler.schedule(
                    () -> notifyFailedToOpen(
                        listener,
                        Error.of(
                            "Cannot hold another proxy activity request, as many are outstanding as can be held (max_count=%d)",
                            MAX_NUM_ACTIVITIES
                        )
                    )
                );
                return;
            }

            int requestId = nextRequestId;
            nextRequestId = requestId == Integer.MAX_VALUE ? 1 : requestId + 1;
            // The wrapper frees the slot on a failed open or on close, then forwards to the
            // caller's listener if there is one.
            queuedRequests.add(new Request(requestId, slot, activity, new IListener() {

                @Override
                public void onProxyActivityOpened(Either<Error, Activity> activityMaybe) {

                    // A successful open keeps the slot until onProxyActivityClosed.
                    activityMaybe.ifLeft(err -> slotAllocator.free(slot));
                    if(listener != null) {
                        listener.onProxyActivityOpened(activityMaybe);
                    }
                }

                @Override
                public void onProxyActivityClosed(Result result) {

                    slotAllocator.free(slot);
                    if(listener != null) {
                        listener.onProxyActivityClosed(result);
                    }
                }
            }));

            // The launch runs later on the main thread, not inside the enqueue call.
            MainThreadScheduler.schedule(this::launchNextRequest);
        }

        public static void startActivity(Activity activity, Intent intent) {

            if(intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }

    public static void open(Activity activity, IListener listener) {

        RequestManager.getInstance().enqueueRequest(activity, listener);
    }

    /**
     * Stays null in instances that finish without claiming a request, which makes onResume and
     * onDestroy skip their close handling.
     */
    private Request mActiveRequest = null;

    private boolean mWasAlreadyPaused = false;

    private boolean mWasAlreadyClosed = false;

    /**
     * Reports closing at most once per instance and returns true only on that first call.
     * handleFinish therefore calls finish() only once.
     */
    private boolean notifyClosed(Result result) {

        boolean res = !mWasAlreadyClosed;
        if(!mWasAlreadyClosed) {

            mWasAlreadyClosed = true;
            try {
                mActiveRequest.listener.onProxyActivityClosed(result);
            }
            catch(Throwable e) {
                Logger.error(e, "[ProxyActivity] The listener threw on being told the instance closed");
            }
        }

        return res;
    }

    private void handleFinish(Result result) {

        if(notifyClosed(result)) {

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);

        // A non-null bundle means the system is recreating the activity. Its request was claimed
        // by the earlier instance, so this one finishes without claiming anything.
        if(savedInstanceState != null) {

            finish();
            return;
        }

        // A null result here means the intent matched no Launched request.
        Request request = RequestManager.getInstance().claimLaunchedRequest(getIntent());
        if(request == null) {

            finish();
            return;
        }

        mWasAlreadyPaused = false;
        mWasAlreadyClosed = false;

        mActiveRequest = request;
        try {
            mActiveRequest.listener.onProxyActivityOpened(Either.right(this));
        }
        catch(Throwable e) {

            Logger.error(e, "[ProxyActivity] The listener threw on being told the instance opened");

            // Finishing leads to onDestroy, which reports closing with a null result and releases
            // the request.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.error("[ProxyActivity] A request was redelivered into a live instance instead of creating one");
        RequestManager.getInstance().discardLaunchedRequest(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mWasAlreadyPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pause followed by a resume means the instance came back to the front. It closes with a
        // null result instead of waiting.
        if(mWasAlreadyPaused && mActiveRequest != null) {

            handleFinish(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The close is reported before super runs, and a later onResume finds it already closed.
        handleFinish(new Result(requestCode, resultCode, data));

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mActiveRequest != null) {

            try {
                // The release sits in finally, so the next queued request still launches if the
                // close report throws.
                notifyClosed(null);
            }
            finally {

                RequestManager.getInstance().releaseActiveRequest(mActiveRequest);
                mActiveRequest = null;
            }
        }
    }

    /**
     * Carries the request code, result code and data from onActivityResult. Closes that do not
     * come from an activity result pass a null Result instead.
     */
    public static final class Result {

        private final int requestCode;

        private final int code;

        private final Intent data;

        Result(int requestCode, int code, Intent data) {

            this.requestCode = requestCode;
            this.code = code;
            this.data = data;
        }

        public int getCode() {

            return code;
        }

        public Intent getData() {

            return data;
        }

        public int getRequestCode() {

            return requestCode;
        }
    }

    /**
     * onProxyActivityClosed reaches a caller only after onProxyActivityOpened delivered an
     * instance, and at most once per instance.
     */
    public interface IListener {

        void onProxyActivityOpened(Either<Error, Activity> activity);

        void onProxyActivityClosed(Result result);
    }
}
