/*
 * Display helpers: dp-to-pixel conversion, the activity display's pixel size, and the app-wide
 * night mode switch.
 */
package com.welvovel.base.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.appcompat.app.AppCompatDelegate

/**
 * Scales by display density: at xhdpi (density 2), 10dp gives 20f pixels.
 */
fun dpToPx(context: Context, dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

fun getWindowsWidth(activity: Activity): Int = displayMetrics(activity).widthPixels

fun getWindowsHeight(activity: Activity): Int = displayMetrics(activity).heightPixels

private fun displayMetrics(activity: Activity): DisplayMetrics {
    val metrics = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(metrics)
    return metrics
}

/**
 * AppCompat applies the default night mode to every activity in the process and recreates the ones
 * already started.
 */
fun setNightMode(night: Boolean) {
    AppCompatDelegate.setDefaultNightMode(
        if (night) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
    )
}
