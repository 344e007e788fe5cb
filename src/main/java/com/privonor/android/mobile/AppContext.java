package com.privonor.android.mobile;

import android.content.Context;

/** The application context, so that no Activity is held by long-lived objects. */
final class AppContext {
    private final Context context;

    private AppContext(Context context) {
        this.context = context;
    }

    static AppContext of(Context context) {
        final Context application = context.getApplicationContext();
        return new AppContext(application != null ? application : context);
    }

    Context get() {
        return context;
    }
}
