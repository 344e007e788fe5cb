package com.privonor.android.mobile;

/** Like {@link CachedSinkWithPayload} without a payload: triggers wait until a callback is set. */
final class CachedTrigger {
    private final CachedSinkWithPayload<Unit> sink = new CachedSinkWithPayload<>();

    void trigger() {
        sink.submit(Unit.getInstance());
    }

    void setCallback(Runnable callback) {
        sink.setCallback(unit -> callback.run());
    }
}
