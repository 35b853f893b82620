/*
 * Runs auto scrolling as one Runnable that re-posts itself on the view's queue, so each step runs
 * on the UI thread.
 */
package com.welvovel.base.util

import android.view.View

/**
 * Auto scrolling for AutoScrollView and AutoHScrollView: a step (one pixel) every speed
 * milliseconds while scrolled is on and the type is 0 (auto scrolling); type -1 stops it.
 */
class AutoScroller(private val view: View, private val step: () -> Unit) {
    var speed = 10L
    var type = -1
    var scrolled = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            // The chain ends once scrolled is off or type leaves 0. Setting type back to 0 alone
            // does not restart it; only setScrolled(true) does.
            if (scrolled && type == 0) {
                step()
                view.postDelayed(this, speed)
            }
        }
    }

    fun setScrolled(scrolled: Boolean) {
        this.scrolled = scrolled
        // Removing the pending tick first keeps repeated calls from running two chains at double
        // speed.
        view.removeCallbacks(tick)
        if (scrolled) view.postDelayed(tick, speed)
    }
}

/** The controls of an auto-scrolling view. */
interface AutoScrolling {
    val scroller: AutoScroller

    fun setSpeed(speed: Long) {
        scroller.speed = speed.coerceAtLeast(1)
    }

    fun setType(type: Int) {
        scroller.type = type
    }

    fun isScrolled() = scroller.scrolled

    fun setScrolled(scrolled: Boolean) = scroller.setScrolled(scrolled)
}
