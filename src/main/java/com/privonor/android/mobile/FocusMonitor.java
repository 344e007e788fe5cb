/*
 * Works out, from activity lifecycle callbacks, whether the app's main activity is currently
 * paused. The main is the first activity reported, and it is replaced when its weak reference has
 * been cleared. Start and resume mark it unpaused, while pause and destroy mark it paused; events
 * from other activities keep the previous paused reference. Each event builds a fresh immutable
 * State and stores it in an AtomicReference. The weak references let activities be garbage
 * collected while the monitor still holds them.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

final class FocusMonitor implements Application.ActivityLifecycleCallbacks {

    private static final class State {

        /**
         * Weak so that holding the state never keeps a finished activity in memory.
         */
        private final WeakReference<Activity> mainActivity;
        private final WeakReference<Activity> pausedActivity;

        public WeakReference<Activity> getMainActivity() {
            return mainActivity;
        }

        public WeakReference<Activity> getPausedActivity() {
            return pausedActivity;
        }

        private State(
            WeakReference<Activity> mainActivity,
            WeakReference<Activity> pausedActivity
        ) {
            this.mainActivity = mainActivity;
            this.pausedActivity = pausedActivity;
        }
    }

    /**
     * Null until the first reported event; isPaused treats null as not paused.
     */
    private final AtomicReference<State> state = new AtomicReference<>();

    FocusMonitor(Application application) {
        // Registration happens in the constructor, so callbacks arrive as soon as the monitor
        // exists.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Derives the next State from the current one: first it picks or keeps the main activity, then
     * it updates the paused reference only for events about that main activity.
     */
    private void updatePausedState(Activity activity, boolean paused) {
        final State currentState = state.get();
        WeakReference<Activity> mainRef = currentState != null
            ? currentState.getMainActivity()
            : null;
        WeakReference<Activity> pausedRef = currentState != null
            ? currentState.getPausedActivity()
            : null;

        // Taken when no main is set yet or the old main has been collected; the activity of the
        // current event then becomes the main.
        if (mainRef == null || mainRef.get() == null) {
            Logger.debug(
                "[FocusMonitor] Updated the main activity to '" + activity.getLocalClassName() + "'"
            );
            mainRef = new WeakReference<>(activity);
        }

        // For an event about a different activity, pausedRef keeps its previous value.
        if (mainRef.get() == activity) {
            // Update the paused state
            pausedRef = paused
                ? new WeakReference<>(activity)
                : null;
        }

        final State newState = new State(mainRef, pausedRef);
        state.set(newState);

        // The old and new paused flags are only worked out when debug logging is enabled.
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            final boolean wasPaused = isPaused(currentState);
            final boolean isPaused = isPaused(newState);
            if (wasPaused != isPaused) {
                Logger.debug(
                    String.format(
                        Locale.getDefault(),
                        "[FocusMonitor] Paused state changed '%s' -> '%s'",
                        wasPaused,
                        isPaused
                    )
                );
            }
        }
    }

    public boolean isPaused() {
        return isPaused(state.get());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(
            String.format(
                Locale.getDefault(),
                "[FocusMonitor] Activity started (activity=%s)",
                activity.getLocalClassName()
            )
        );
        // A start counts as unpaused in the same way as a resume.
        updatePausedState(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(
            String.format(
                Locale.getDefault(),
                "[FocusMonitor] Activity resumed (activity=%s)",
                activity.getLocalClassName()
            )
        );
        updatePausedState(activity, false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(
            String.format(
                Locale.getDefault(),
                "[FocusMonitor] Activity paused (activity=%s)",
                activity.getLocalClassName()
            )
        );
        updatePausedState(activity, true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug(
            String.format(
                Locale.getDefault(),
                "[FocusMonitor] Activity destroyed (activity=%s)",
                activity.getLocalClassName()
            )
        );
        // Destroying the main activity marks it paused, so isPaused stays true until another
        // activity becomes the main and reports an event.
        updatePausedState(activity, true);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Reference equality between the activities held by the main and paused refs. If the main has
     * been collected and pausedRef is null or also cleared, both sides are null and the result is
     * true.
     */
    private static boolean isPaused(State state) {
        if (state == null) {
            return false;
        }

        final WeakReference<Activity> mainRef = state.getMainActivity();
        final WeakReference<Activity> pausedRef = state.getPausedActivity();

        final Activity main = mainRef != null ? mainRef.get() : null;
        final Activity paused = pausedRef != null ? pausedRef.get() : null;

        return (main == paused);
    }
}
