/*
 * Returns the root of external storage, or null when it cannot be found. On API 30 (R) and above,
 * it asks StorageManager for the primary volume's directory. Below that, it uses the Environment
 * call, but only after checking the mount state.
 */
package com.unity3d.ads.core.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi
import java.io.File

@Suppress("DEPRECATION")
fun getExternalStorageDir(context: Context): File? {
    // This check is what allows the call to primaryStorageVolumeDir, which is marked @RequiresApi
    // for API 30.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        primaryStorageVolumeDir(context)
    } else {
        legacyExternalStorageDir()
    }
}

fun legacyExternalStorageDir(): File? {
    val state = Environment.getExternalStorageState()
    // A read-only mount still returns the directory; any other state gives null.
    return if (state == Environment.MEDIA_MOUNTED || state == Environment.MEDIA_MOUNTED_READ_ONLY) {
        Environment.getExternalStorageDirectory()
    } else {
        null
    }
}

@RequiresApi(Build.VERSION_CODES.R)
fun primaryStorageVolumeDir(context: Context): File? {
    // Null if the service is unavailable or the volume has no directory.
    return context
            .getSystemService(StorageManager::class.java)
            ?.primaryStorageVolume
            ?.directory
}
