package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the game engine's player class (the engine is not part of this build). Only the
 * member the code reads: the activity the game runs in, set by the host (here the example
 * activity) when it starts.
 */
public final class UnityPlayer {
    public static Activity currentActivity;

    private UnityPlayer() {}
}
