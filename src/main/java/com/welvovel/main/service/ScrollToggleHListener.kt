/*
 * Click handler that starts or stops auto-scrolling of the FloatingService view autoScrollViewh.
 * Each tap first applies the stored float speed. If the view is already scrolling, the tap stops
 * it at once. Otherwise a three second countdown runs in tv_timeh, and when it finishes the view
 * starts scrolling and the label is hidden.
 */
package com.welvovel.main.service

import android.os.CountDownTimer
import android.view.View
import com.welvovel.base.store.SettingsStore

internal class ScrollToggleHListener(private val service: FloatingService) : View.OnClickListener {
    override fun onClick(view: View) {
        // Captured by the timer below and decremented before each display, so the first tick shows
        // 2, not 3.
        var time = 3
        // A stored speed of -1 falls back to 10. The speed is set on every tap, even one that
        // stops scrolling.
        if (SettingsStore.floatSpeedInt != -1) {
            service.autoScrollViewh.setSpeed(SettingsStore.floatSpeedInt.toLong())
        } else {
            service.autoScrollViewh.setSpeed(10)
        }
        if (service.autoScrollViewh.isScrolled()) {
            // Type -1 together with a cleared flag is the stopped state, and onFinish sets type 0
            // with the flag to resume.
            service.autoScrollViewh.setType(-1)
            service.autoScrollViewh.setScrolled(false)
        } else {
            // Three second countdown before scrolling starts. A countdown still running from an
            // earlier tap is cancelled first, so only one runs.
            service.timer?.cancel()
            service.timer =
                object : CountDownTimer((3 * 1000).toLong(), 1 * 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        service.tv_timeh.visibility = View.VISIBLE
                        time--
                        service.tv_timeh.text = time.toString()
                    }

                    // Scrolling starts only here, after the full countdown, not at the moment of
                    // the tap.
                    override fun onFinish() {
                        service.autoScrollViewh.setType(0)
                        service.autoScrollViewh.setScrolled(true)
                        service.tv_timeh.visibility = View.GONE
                    }
                }
            service.timer!!.start()
        }
    }

}
