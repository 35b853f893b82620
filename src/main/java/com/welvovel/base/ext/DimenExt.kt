package com.welvovel.base.ext

import com.welvovel.base.BaseApp
import com.welvovel.base.util.dpToPx

/** This many dp in pixels of the app's display. */
fun toPx(dp: Int): Float = dpToPx(BaseApp.instance, dp.toFloat())
