/*
 * Wraps LiveEventBus by channel name, with the reified type as the event class. observe adapts a
 * Kotlin lambda into an Observer tied to the owner's lifecycle.
 */
package com.welvovel.base.util.bus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

object Bus {

    inline fun <reified T> post(channel: String, value: T) {
        LiveEventBus.get(channel, T::class.java).post(value)
    }

    inline fun <reified T> observe(channel: String, owner: LifecycleOwner, noinline observer: (t: T) -> Unit) {
        LiveEventBus.get(channel, T::class.java).observe(owner, object : Observer<T> {
            override fun onChanged(t: T) {
                observer(t)
            }
        })
    }
}
