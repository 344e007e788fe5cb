package ru.rustore.sdk.pay.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

internal fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    // attachToRoot is false: the parent supplies layout params, and the caller adds the view.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}
