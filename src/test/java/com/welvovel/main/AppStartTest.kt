/*
 * Robolectric start-up tests. The first launches whatever activity the manifest's launch intent
 * names, checks that the home tab is shown, and writes the first screen out as text and as a PNG.
 * The second reads device info with the phone-state permission denied. Native graphics mode and
 * the fixed qualifiers make the screenshot real pixels of a known size.
 */
package com.welvovel.main

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvovel.base.util.PhoneInfoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the app's server stand-in, then BaijianApp and the manifest's launcher activity, as
 * the phone would; prints what the first screen shows and saves it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class AppStartTest : PhoneTest() {

    @Test
    fun appStartsToHomeTab() {
        // Taking the class from the launch intent tests the real manifest entry instead of naming
        // MainActivity directly.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launcher.component!!.className) as Class<Activity>
        // The cast fails the test if the launcher is anything but MainActivity.
        val activity = launch(activityClass, launcher) as MainActivity
        // Nobody is signed in yet: the server refuses the start's calls and the app asks to log in.
        idleUntil("the login dialog") { activity.supportFragmentManager.findFragmentByTag("JoinLiveDialogFragment") != null }

        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(R.id.navigation_home, nav.selectedItemId)
        val home = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment
        // The nav host's primary navigation fragment is the destination currently shown.
        assertTrue(home is HomeFragment)

        println("application: " + app.javaClass.name + ", screen: " + activity.javaClass.name)
        printTexts(activity.window.decorView, "  ")
        val root = activity.window.decorView
        // The configured screen is 360x740dp at density 2, that is 720x1480 pixels, and drawing
        // the decor view into this bitmap captures the whole window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory the test runs from.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start-screen.png")
    }

    @Test
    fun deviceInfoIsReadWithoutThePhonePermission() {
        // The app never asks for READ_PHONE_STATE, so the phone keeps the SIM's numbers to itself.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setReadPhoneStatePermission(false)
        val info = PhoneInfoUtils.getPhoneInfo(app)
        assertEquals("9774d56d682e549c", info.getString("androidId"))
        // With the permission denied, the subscription id must be left out rather than read.
        assertFalse(info.has("subId"))
    }

    private fun printTexts(view: View, indent: String) {
        // Invisible and gone subtrees are skipped, so only text a user could see is printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(indent + view.javaClass.simpleName + ": " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
