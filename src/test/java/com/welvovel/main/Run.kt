package com.welvovel.main

import android.app.Application
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The phone as a real one is: it has an Android ID, and the app's server (the stand-in) answers.
 */
fun phone(): Application {
    val app = RuntimeEnvironment.getApplication()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    // Only Huawei phones have the device-id service that the stats SDK looks for.
    shadowOf(app).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE")
    println("app server: " + StubServer.start())
    return app
}

/** Runs the main looper until the app's server replies have arrived and done holds, or fails after 10 s. */
fun idleUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
