/*
 * Does the same start and stop toggle as ScrollToggleHListener, but for autoScrollView and the
 * tv_time label. Each tap applies the stored speed and then, if the view is scrolling, stops it
 * right away. Otherwise it begins a three second countdown that starts scrolling when it ends. It
 * uses the same service.timer field, so a tap on either listener cancels a countdown started by
 * the other.
 */
package com.welvovel.main.service

import android.os.CountDownTimer
import android.view.View
import com.welvovel.base.store.SettingsStore

internal class ScrollToggleListener(private val service: FloatingService) : View.OnClickListener {
    override fun onClick(view: View) {
        // The timer's onTick decrements this value before showing it, so the label reads 2 on the
        // first tick.
        var time = 3
        // When no speed is stored (-1), the speed defaults to 10.
        if (SettingsStore.floatSpeedInt != -1) {
            service.autoScrollView
                .setSpeed(SettingsStore.floatSpeedInt.toLong())
        } else {
            service.autoScrollView.setSpeed(10)
        }
        if (service.autoScrollView.isScrolled()) {
            // Stopping takes effect immediately, with no countdown.
            service.autoScrollView.setType(-1)
            service.autoScrollView.setScrolled(false)
        } else {
            // Three second countdown before scrolling starts. A countdown still running from an
            // earlier tap is cancelled first, so only one runs.
            service.timer?.cancel()
            service.timer =
                object : CountDownTimer((3 * 1000).toLong(), 1 * 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        service.tv_time.visibility = View.VISIBLE
                        time--
                        service.tv_time.text = time.toString()
                    }

                    override fun onFinish() {
                        // Type 0 and a set flag mark the running state that the next tap checks
                        // through isScrolled.
                        service.autoScrollView.setType(0)
                        service.autoScrollView.setScrolled(true)
                        service.tv_time.visibility = View.GONE
                    }
                }
            service.timer!!.start()
        }
    }

}
