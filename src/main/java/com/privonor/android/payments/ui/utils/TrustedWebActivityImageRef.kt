package com.privonor.android.payments.ui.utils

import androidx.annotation.DrawableRes

/**
 * The splash image shown while a trusted web activity opens: a drawable of the app or an image
 * file.
 */
sealed class TrustedWebActivityImageRef {
    class DrawableId(@DrawableRes val id: Int) : TrustedWebActivityImageRef()

    class Filepath(val path: String) : TrustedWebActivityImageRef()

    companion object {
        @JvmStatic
        fun forDrawableId(@DrawableRes id: Int): TrustedWebActivityImageRef = DrawableId(id)

        @JvmStatic
        fun forFilepath(path: String): TrustedWebActivityImageRef = Filepath(path)
    }
}
