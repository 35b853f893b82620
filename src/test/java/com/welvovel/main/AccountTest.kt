/*
 * Robolectric tests of the Me tab, settings, VIP purchase, web pages, the update check and night
 * mode. Each test signs a user in, drives the real screens by clicks and idling, and then checks
 * several things: started activities through the shadow application, toasts, the latest dialog and
 * StubServer's own records.
 */
package com.welvovel.main

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.seldetra.prompter.BaijianApp
import com.seldetra.prompter.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import com.welvovel.base.AppConfig
import com.welvovel.base.store.SettingsStore
import com.welvovel.base.ui.BaseH5Activity
import com.welvovel.main.login.LoginActivity
import com.welvovel.main.set.SetActivity
import com.welvovel.main.vip.VipActivity
import com.welvovel.main.vip.VipPayResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** The Me tab, settings, VIP purchase, web pages, the update check and night mode. */
class AccountTest : PhoneTest() {

    /**
     * Opens MainActivity and switches the bottom bar to the user tab; idle lets the fragment
     * change settle.
     */
    private fun meTab(): MainActivity {
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_user
        idle()
        return main
    }

    /**
     * Pops the next queued activity start, or returns null when there is none, so each call
     * consumes one start.
     */
    private fun startedName() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun meTabShowsTheUserAndOpensEachRow() {
        val user = signIn("me")
        val main = meTab()
        assertEquals(user.info.nickname, main.findViewById<TextView>(R.id.tv_nickname).text)
        // The label fills in asynchronously, so the test polls with idleUntil instead of asserting
        // at once.
        idleUntil("the VIP name") { main.findViewById<TextView>(R.id.tv_end_time).text == "普通用户" }
        // count() only forces the lazy sequence, which stops at the first null, so every start
        // queued so far is consumed before the clicks.
        generateSequence { shadowOf(app).nextStartedActivity }.count() // what the start opened

        main.findViewById<View>(R.id.tv_kthy).performClick()
        assertEquals(VipActivity::class.java.name, startedName())
        main.findViewById<View>(R.id.ll_yszc).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals("隐私政策" to "http://prompter.example/html/yinsi.html", page.getStringExtra("title") to page.getStringExtra("url"))
        main.findViewById<View>(R.id.ll_setting).performClick()
        assertEquals(SetActivity::class.java.name, startedName())
        main.findViewById<View>(R.id.ll_share).performClick()
        assertEquals("您的设备未安装微信客户端！", lastToast())
        main.findViewById<View>(R.id.ll_lyms).performClick()
        assertEquals("开发中", lastToast())

        main.findViewById<View>(R.id.ll_logout).performClick()
        idle()
        // The latest dialog is the logout confirmation, and tv_enter is its confirming button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_enter).performClick()
        assertFalse(AppConfig.isLogin())
        assertEquals(LoginActivity::class.java.name, startedName())
        main.findViewById<View>(R.id.ll_setting).performClick() // logged out: nothing happens
        assertNull(startedName())
    }

    @Test
    fun settingsShowTheAccountAndDeleteItAfterTwoConfirmations() {
        val user = signIn("leaving")
        val set = launch(SetActivity::class.java)
        assertEquals(user.info.id, set.findViewById<TextView>(R.id.tv_id).text)
        assertEquals("9774d56d682e549c", set.findViewById<TextView>(R.id.tv_deviceid).text)
        assertEquals("V1.0", set.findViewById<TextView>(R.id.tv_versionname).text)
        set.findViewById<View>(R.id.rl_open_qq).performClick()
        assertEquals("请先安装QQ", lastToast())

        // Deletion needs two dialogs: the first confirmation opens a second, whose button text is
        // checked.
        set.findViewById<View>(R.id.rl_delete).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_enter).performClick()
        idle()
        val second = ShadowDialog.getLatestDialog()
        assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_enter).text)
        // The account still exists after the first confirmation, which shows that only the second
        // one deletes it.
        assertNotNull(StubServer.user(user.info.id))
        second.findViewById<View>(R.id.tv_enter).performClick()
        // The deletion is asynchronous; waiting for its toast ensures the server and sign-in
        // checks see the result.
        idleUntil("the account's deletion") { lastToast() == "注销成功!" }
        assertNull(StubServer.user(user.info.id))
        assertFalse(AppConfig.isLogin())
        assertEquals(LoginActivity::class.java.name, startedName())
    }

    @Test
    fun vipPurchaseOrdersTheCheckedProductAndShowsWeChatsAnswer() {
        val user = signIn("buyer")
        val vip = launch(VipActivity::class.java)
        val list = vip.findViewById<RecyclerView>(R.id.rv_price)
        // Waits for both initData requests: two products in the list and non-empty pay notes.
        idleUntil("the products") { list.adapter!!.itemCount == 2 && vip.findViewById<TextView>(R.id.tv_known).text.isNotEmpty() }
        // A short extra idle lets the RecyclerView lay out its rows, so their view holders can be
        // found.
        idleFor(100)
        fun checked(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.ctv).isChecked
        assertTrue(checked(0) && !checked(1))
        // The row click goes through the adapter's item click listener, which moves the check to
        // row 1.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertTrue(!checked(0) && checked(1))

        vip.findViewById<View>(R.id.tv_pay).performClick()
        // The order is created asynchronously and matched by user, so orders left by other tests
        // do not interfere.
        idleUntil("the order") { StubServer.orders.any { it.user_id == user.info.id } }
        assertEquals("vip_year", StubServer.orders.single { it.user_id == user.info.id }.product_id)

        // WeChat answers: the user cancelled the payment.
        launch(WXPayEntryActivity::class.java, weChatReply(WXPayEntryActivity::class.java, PayResp().apply { errCode = -2 }))
        // launchStarted runs the result screen that VipActivity started in response to the
        // cancelled answer (errCode -2).
        val failed = launchStarted(VipPayResultActivity::class.java)
        assertEquals("支付失败", failed.findViewById<TextView>(R.id.tv_status).text)
        failed.findViewById<View>(R.id.btn_status).performClick()
        assertEquals(VipActivity::class.java.name, startedName())

        // A success answer shows success, but only the server makes a user VIP.
        launch(VipActivity::class.java)
        // A fresh VipActivity is launched first because the previous one finished after the failed
        // answer, and only an open one observes the pay channel.
        launch(WXPayEntryActivity::class.java, weChatReply(WXPayEntryActivity::class.java, PayResp().apply { errCode = 0 }))
        assertEquals("支付成功", launchStarted(VipPayResultActivity::class.java).findViewById<TextView>(R.id.tv_status).text)
        assertFalse(StubServer.user(user.info.id)!!.vip)
    }

    @Test
    fun webPageShowsItsTitleAndLoadsItsUrl() {
        val intent = android.content.Intent(app, BaseH5Activity::class.java).putExtra("title", "用户协议").putExtra("url", "http://app.example/html/xieyi.html")
        val page = launch(BaseH5Activity::class.java, intent)
        assertEquals("用户协议", page.findViewById<TextView>(R.id.tv_head_title).text)
        // Robolectric's WebView shadow records the last loadUrl argument instead of fetching the
        // page.
        assertEquals("http://app.example/html/xieyi.html", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun aNewerVersionOffersTheUpdateAndDownloadsIt() {
        signIn("updater")
        StubServer.appVersion = 1
        launch(MainActivity::class.java)
        // No condition can be polled for a dialog's absence, so a fixed sleep gives the version
        // answer time to arrive.
        Thread.sleep(500) // the server's answer: the same version
        idle()
        assertNull(ShadowDialog.getLatestDialog())

        StubServer.appVersion = 2
        // The finally block restores version 1 so later tests see the same server state.
        try {
            launch(MainActivity::class.java)
            idleUntil("the update dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("修复已知问题", dialog.findViewById<TextView>(android.R.id.message)!!.text)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil("the download") { lastToast() == "下载完成。" }
        } finally {
            StubServer.appVersion = 1
        }
    }

    @Test
    fun nightModeIsAppliedAtStart() {
        // The flag is stored before onCreate is called again by hand, so start-up reads it as a
        // real launch would.
        SettingsStore.nightMode = true
        try {
            (app as BaijianApp).onCreate()
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        } finally {
            // Restores the process-wide default so the following tests run in day mode.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }
}
