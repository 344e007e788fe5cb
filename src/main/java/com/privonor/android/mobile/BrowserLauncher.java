package com.privonor.android.mobile;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.concurrent.CompletableFuture;

/** Opens a URL outside the app; the session tells when the page opened and closed. */
abstract class BrowserLauncher {
    public abstract CompletableFuture<Either<Error, LaunchSession>> launch(Activity activity, Uri url);

    public abstract CompletableFuture<Either<Error, LaunchSession>> launch(Fragment fragment, Uri url);
}
