package com.welvovel.base.util

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * AutoScrollView's horizontal twin: moves its content one pixel sideways every speed milliseconds.
 */
class AutoHScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    private var speed = 10L
    private var scrolled = false
    private var type = -1

    private val step = object : Runnable {
        override fun run() {
            if (scrolled && type == 0) {
                scrollBy(1, 0)
                postDelayed(this, speed)
            }
        }
    }

    fun setSpeed(speed: Long) {
        this.speed = speed.coerceAtLeast(1)
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun isScrolled() = scrolled

    fun setScrolled(scrolled: Boolean) {
        this.scrolled = scrolled
        removeCallbacks(step)
        if (scrolled) postDelayed(step, speed)
    }
}
