package com.privonor.android.mobile;

/**
 * Set by the game to see every event of its project. Returning true consumes the event on the
 * server; returning false leaves it there.
 */
public interface IPrivonorEventListener {
    boolean onEvent(PrivonorEvent event);
}
