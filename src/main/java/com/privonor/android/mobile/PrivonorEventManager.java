/*
 * All mutable state (profiles, listeners, handled ids, the pending tick and the polling flag) is
 * guarded by one lock, while the project and token are volatile and read without it. A single
 * daemon timer thread runs one-shot ticks. Each tick, and each profile or token change, calls
 * reschedule, which drops finished profiles and schedules the next tick. Queries and listener
 * calls run on the thread pool's executor outside the lock, and the polling flag keeps at most one
 * query in flight.
 */
package com.privonor.android.mobile;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Polls the project's events for the signed-in user and hands each new one to the listeners.
 * Polling follows the query profiles applied: the shortest period of the active ones; a profile
 * ends after its tick count or timeout. No query is made while the app is in the background.
 * An event that a listener consumes is marked processed on the server; one it handles is not
 * handed on again.
 */
final class PrivonorEventManager {
    /**
     * A listener returns one of these, or empty when the event is not for it. Either value keeps
     * the event from being handed on again, and CONSUME also marks it processed on the server.
     */
    enum ListenerResult {
        CONSUME,
        HANDLED
    }

    /** A named query profile, applied and purged as one. */
    static final class QueryProfileArgs {
        final String name;
        final EventQueryProfile profile;

        QueryProfileArgs(String name, EventQueryProfile profile) {
            this.name = name;
            this.profile = profile;
        }
    }

    /**
     * A profile's run since it was applied; ticks counts the timer ticks that found no query in
     * flight, whether or not the app was in the background.
     */
    private static final class ActiveProfile {
        final EventQueryProfile profile;
        final long appliedAtMillis;
        long ticks;

        ActiveProfile(EventQueryProfile profile, long appliedAtMillis) {
            this.profile = profile;
            this.appliedAtMillis = appliedAtMillis;
        }

        /**
         * A limit of zero or less means none. Example: with a maximum of 3 ticks and no timeout,
         * the profile is over once ticks reaches 3 and is dropped by the next reschedule; with a
         * 60000 ms timeout, it is over 60000 ms after it was applied.
         */
        boolean isOver(long nowMillis) {
            return (profile.getMaxTickCount() > 0 && ticks >= profile.getMaxTickCount())
                || (profile.getTimeoutMillis() > 0 && nowMillis - appliedAtMillis >= profile.getTimeoutMillis());
        }
    }

    private final ConfigWithoutIntegration.Common common;
    private final FocusMonitor focusMonitor;
    private final ThreadPool threadPool;
    /**
     * Ticks run one at a time on this single thread, and being a daemon it does not hold the
     * process open.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "privonor-events");
        thread.setDaemon(true);
        return thread;
    });

    private final Object lock = new Object();
    /**
     * Keyed by profile name, so applying a name again replaces its entry and restarts its tick
     * count and timeout; insertion order keeps the logged and printed listing stable.
     */
    private final Map<String, ActiveProfile> profiles = new LinkedHashMap<>();
    private final List<Function<PrivonorEvent, Optional<ListenerResult>>> listeners = new ArrayList<>();
    /**
     * Ids of events that some listener returned a result for; dispatch skips them on later polls.
     */
    private final Set<Integer> handledEventIds = new HashSet<>();
    private volatile ProjectId projectId;
    private volatile AuthToken authToken;
    /**
     * The pending one-shot tick and the period it was scheduled with; nextTick is null when none
     * is pending.
     */
    private ScheduledFuture<?> nextTick;
    private long nextTickPeriodMillis;
    /**
     * True while a query started by tick is in flight; a tick that finds it set only reschedules.
     */
    private boolean polling;

    PrivonorEventManager(ConfigWithoutIntegration.Common common, FocusMonitor focusMonitor, ThreadPool threadPool) {
        this.common = common;
        this.focusMonitor = focusMonitor;
        this.threadPool = threadPool;
    }

    ProjectId getProjectId() {
        return projectId;
    }

    void addListener(Function<PrivonorEvent, Optional<ListenerResult>> listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    /** Starts polling with the given token, or goes on polling with a renewed one. */
    Either<Error, Unit> start(ProjectId projectId, AuthToken authToken) {
        // Both must be present; on failure nothing is changed.
        if (projectId == null || authToken == null) {
            return Either.left(Error.of("The event manager needs a project and a token to start"));
        }
        // Written before the lock is taken, so reschedule already sees the new token when it
        // decides whether to schedule at all.
        this.projectId = projectId;
        this.authToken = authToken;
        synchronized (lock) {
            Logger.debug("[PrivonorEventManager] Started (project_id=%d active_profiles=%s)", projectId.value, profiles.keySet());
            // With a renewed token, a pending tick no longer than the shortest period is kept, so
            // polling goes on without restarting its delay.
            reschedule();
        }
        return Either.rightUnit();
    }

    void applyQueryProfile(String name, EventQueryProfile profile) {
        synchronized (lock) {
            // elapsedRealtime is monotonic, so wall-clock changes do not shorten or stretch a
            // profile's timeout.
            profiles.put(name, new ActiveProfile(profile, SystemClock.elapsedRealtime()));
            reschedule();
        }
    }

    void applyQueryProfile(QueryProfileArgs args) {
        applyQueryProfile(args.name, args.profile);
    }

    void purgeQueryProfile(QueryProfileArgs args) {
        synchronized (lock) {
            profiles.remove(args.name);
            reschedule();
        }
    }

    /** Stops polling for good; the client has ended its connection. */
    void shutdown() {
        synchronized (lock) {
            // With no profiles and no token, reschedule cancels the pending tick instead of
            // scheduling one; the timer is stopped after the lock is released.
            profiles.clear();
            authToken = null;
            reschedule();
        }
        timer.shutdownNow();
    }

    /** All events the server holds for the user now, parsed; ones that fail to parse are left out. */
    CompletableFuture<Either<Error, List<PrivonorEvent>>> getEvents() {
        // Read once into locals, so a concurrent shutdown clearing the token cannot change them
        // partway through the call.
        final ProjectId project = projectId;
        final AuthToken token = authToken;
        if (project == null || token == null) {
            return FutureUtils.completedAsLeft(Error.of("Events can't be queried before the event manager has started"));
        }
        return FutureUtils.mapRight(
            Server.queryEventsAsync(project, token, threadPool.getExecutorService()),
            PrivonorEventManager::parseEvents,
            threadPool.getExecutorService()
        );
    }

    /**
     * Needs only the token. Once the server call succeeds, the value it yields is removed from the
     * handled set under the lock; a failure is passed on as the left side.
     */
    CompletableFuture<Either<Error, Unit>> consumeEvent(int eventId) {
        final AuthToken token = authToken;
        if (token == null) {
            return FutureUtils.completedAsLeft(Error.of("Event %d can't be consumed before the event manager has started", eventId));
        }
        return FutureUtils.mapRight(
            Server.markEventAsync(token, eventId, threadPool.getExecutorService()),
            id -> {
                synchronized (lock) {
                    handledEventIds.remove(id);
                }
                return Unit.getInstance();
            },
            threadPool.getExecutorService()
        );
    }

    /**
     * Each element holds the event's {@code id}, its {@code created_at} in milliseconds and the
     * event itself under {@code event}.
     */
    static List<PrivonorEvent> parseEvents(JSONArray array) {
        final List<PrivonorEvent> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject json = array.optJSONObject(i);
            final JSONObject body = json != null ? json.optJSONObject("event") : null;
            if (body == null) {
                Logger.errorD("Skipping a malformed event entry: %s", json);
                continue;
            }
            // A missing id or created_at reads as 0. Example: {"id": 7, "created_at": 1000,
            // "event": {...}} becomes event 7, while an entry with no event object is logged and
            // skipped; a parse failure is logged and left out.
            PrivonorEvent.parse(json.optInt("id"), json.optLong("created_at"), body)
                .voidFold(Logger::errorD, events::add);
        }
        return events;
    }

    // Called with the lock held: schedules the next tick at the shortest active period.
    private void reschedule() {
        // Finished profiles are dropped first, so a profile past its tick count or timeout no
        // longer shapes the period. Example: active periods of 5000 and 2000 ms give 2000.
        final long nowMillis = SystemClock.elapsedRealtime();
        profiles.values().removeIf(p -> p.isOver(nowMillis));
        long periodMillis = -1L;
        for (ActiveProfile p : profiles.values()) {
            final long period = p.profile.getPeriod().getPeriodMillis();
            if (periodMillis < 0 || period < periodMillis) {
                periodMillis = period;
            }
        }
        // With no active profile or no token, polling stops: any pending tick is cancelled and
        // none is scheduled.
        if (periodMillis < 0 || authToken == null) {
            if (nextTick != null) {
                nextTick.cancel(false);
                nextTick = null;
            }
            return;
        }
        // A pending tick scheduled at a period no longer than the new one is kept. With a 2000 ms
        // tick pending, adding a 10000 ms profile changes nothing, while adding a 1000 ms one
        // cancels it and schedules a tick 1000 ms from now.
        if (nextTick != null && !nextTick.isDone() && nextTickPeriodMillis <= periodMillis) {
            return;
        }
        if (nextTick != null) {
            nextTick.cancel(false);
        }
        nextTickPeriodMillis = periodMillis;
        // One-shot, not periodic: the next tick comes only from reschedule, called when this one
        // runs or its query completes.
        nextTick = timer.schedule(this::tick, periodMillis, TimeUnit.MILLISECONDS);
    }

    private void tick() {
        synchronized (lock) {
            // Cleared first; otherwise reschedule would see this running tick as still pending and
            // schedule nothing after it.
            nextTick = null;
            // A query is still in flight: this tick is not counted, and its completion reschedules
            // as well.
            if (polling) {
                reschedule();
                return;
            }
            // Ticks are counted before the focus check, so a profile's tick limit runs down while
            // the app is in the background.
            for (ActiveProfile p : profiles.values()) {
                p.ticks++;
            }
            if (focusMonitor.isPaused()) {
                reschedule();
                return;
            }
            polling = true;
        }
        // The query and dispatch run on the thread pool outside the lock; polling is cleared and
        // the next tick scheduled whether the query succeeded or failed.
        FutureUtils.ifCompleted(getEvents(), result -> {
            result.voidFold(
                error -> Logger.warnD("[PrivonorEventManager] Events query failed: %s", error),
                this::dispatch
            );
            synchronized (lock) {
                polling = false;
                reschedule();
            }
        }, threadPool.getExecutorService());
    }

    private void dispatch(List<PrivonorEvent> events) {
        final List<Function<PrivonorEvent, Optional<ListenerResult>>> currentListeners;
        synchronized (lock) {
            // Listeners are copied under the lock and called outside it, so one added during
            // dispatch waits for the next poll and listener code never runs with the lock held.
            currentListeners = new ArrayList<>(listeners);
        }
        for (PrivonorEvent event : events) {
            synchronized (lock) {
                if (handledEventIds.contains(event.getId())) {
                    continue;
                }
            }
            boolean consume = false;
            boolean handled = false;
            // Every listener sees the event; there is no short-circuit. Example: results of empty,
            // HANDLED and CONSUME set both flags, while all-empty results leave the event
            // unhandled, so it is offered again on the next poll.
            for (Function<PrivonorEvent, Optional<ListenerResult>> listener : currentListeners) {
                final Optional<ListenerResult> result = listener.apply(event);
                consume |= result.filter(r -> r == ListenerResult.CONSUME).isPresent();
                handled |= result.isPresent();
            }
            // The id is recorded before the consume call, so the next poll skips the event even
            // while marking it on the server is pending or has failed.
            if (handled) {
                synchronized (lock) {
                    handledEventIds.add(event.getId());
                }
            }
            if (consume) {
                // Errors from marking the event are only logged.
                FutureUtils.ifCompleted(consumeEvent(event.getId()), r -> r.ifLeft(Logger::errorD), threadPool.getExecutorService());
            }
        }
    }

    @Override
    public String toString() {
        synchronized (lock) {
            return StringUtils.format("PrivonorEventManager(project_id=%s profiles=%s)",
                projectId != null ? projectId.value : "n/a", Collections.unmodifiableSet(profiles.keySet()));
        }
    }
}
