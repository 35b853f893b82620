/*
 * Shared Robolectric setup for the app's tests. phone prepares the application and starts
 * StubServer, idleUntil drains the main looper while polling real time, and weChatReply builds the
 * reply intent the WeChat SDK checks. PhoneTest ties these together: before each test it prepares
 * the phone and signs out. It records every activity launched through launch so that
 * closeActivities can tear them down in reverse order. signIn runs the real WeChat token exchange
 * against the server.
 */
package com.welvovel.main

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.welvovel.base.AppConfig
import com.welvovel.base.BaseApp
import com.welvovel.base.LoginBean
import com.welvovel.main.login.LoginViewModel
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration
import com.tencent.mm.opensdk.channel.a.b as WeChatChecksum

/**
 * The phone as a real one is: it has an Android ID, and the app's server (the stand-in) answers.
 */
fun phone(): Application {
    val app = RuntimeEnvironment.getApplication()
    // A fixed Android ID gives the app the same device identity in every run.
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    // Only Huawei phones have the device-id service that the stats SDK looks for.
    shadowOf(app).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE")
    // Prints what StubServer.start returns, for reading test output.
    println("app server: " + StubServer.start())
    return app
}

/** Runs the main looper until the app's server replies have arrived and done holds, or fails after 10 s. */
fun idleUntil(what: String, done: () -> Boolean) {
    // A wall-clock deadline, because the server answers on other threads in real time; the looper
    // is drained and the condition checked every 20 ms.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Checked after done, so a condition that is already true returns even past the deadline.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** The intent with which WeChat hands its reply to the app's wxapi activity. */
fun weChatReply(target: Class<out Activity>, resp: BaseResp): Intent {
    // content, the SDK version and the package also feed the checksum, so they must match the
    // extras exactly.
    val content = "weixin://sendresp"
    val sdkVersion = 0x27000D00
    // The response writes its own fields into the bundle.
    val extras = Bundle().also { resp.toBundle(it) }
    return Intent(RuntimeEnvironment.getApplication(), target).putExtras(extras)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", sdkVersion)
        .putExtra("_mmessage_checksum", WeChatChecksum.a(content, sdkVersion, "com.tencent.mm"))
}

/** A Robolectric test on the phone; the activities it launches are closed after it. */
@RunWith(RobolectricTestRunner::class)
abstract class PhoneTest {
    /**
     * Every controller created by launch, kept so that each activity is destroyed after the test.
     */
    private val launched = ArrayList<ActivityController<out Activity>>()
    lateinit var app: Application

    @Before
    fun phoneUp() {
        app = phone()
        // Every test starts signed out.
        AppConfig.clearUserInfo()
    }

    @After
    fun closeActivities() {
        // Newest first; runCatching keeps an activity that is already finished or destroyed from
        // stopping the rest.
        launched.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** Runs what is due on the main looper. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets this much of the phone's time pass on the main looper. */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        // setup runs create, start, resume and makes the activity visible; idle then runs what it
        // posted.
        val controller = Robolectric.buildActivity(type, intent).setup()
        launched.add(controller)
        idle()
        return controller.get()
    }

    /** The screen the app asked the system to open last, launched with the app's intent. */
    fun <T : Activity> launchStarted(type: Class<T>): T {
        // Consumes earlier started activities until one of the wanted class turns up.
        var intent = shadowOf(app).nextStartedActivity
        while (intent != null && intent.component?.className != type.name) intent = shadowOf(app).nextStartedActivity
        checkNotNull(intent) { "the app did not open ${type.simpleName}" }
        return launch(type, intent)
    }

    /** Signs in through the app's own WeChat sign-in view model, as code's WeChat user. */
    fun signIn(code: String): LoginBean {
        BaseApp.initId() // as the login button does before asking WeChat
        // Cleared so that the wait below sees this sign-in and not an earlier one.
        AppConfig.clearUserInfo()
        // Sends the code to the server, which signs in that code's user; the stored login is
        // awaited in real time.
        LoginViewModel().getWechatToken(code)
        idleUntil("sign-in") { AppConfig.isLogin() }
        return AppConfig.userInfo!!
    }
}
