package com.welvovel.base.util

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * Scrolls its content up by one pixel every speed milliseconds while scrolled is on and the type is
 * 0 (auto scrolling); type -1 stops it.
 */
class AutoScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    private var speed = 10L
    private var scrolled = false
    private var type = -1

    private val step = object : Runnable {
        override fun run() {
            if (scrolled && type == 0) {
                scrollBy(0, 1)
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
