/*
 * Covers the app's server-backed flows: WeChat sign-in through its callback activity, saving,
 * publishing and editing scripts, the save-or-exit and busy dialogs, invalid tokens and per-user
 * script lists. Each test signs in a user of its own by code, so StubServer keeps their data
 * apart. It drives the real activities or MainViewModel, then waits with idleUntil for the reply's
 * visible effect before reading the server's stored scripts. Dialog fragments are found by the tag
 * JoinLiveDialogFragment or by the ProgressDialogFragment type. The last test checks
 * BaseResponse.apiData directly, without the server.
 */
package com.welvovel.main

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.seldetra.prompter.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.welvovel.base.AppConfig
import com.welvovel.base.bean.ApiException
import com.welvovel.base.bean.BaseResponse
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.ui.ProgressDialogFragment
import com.welvovel.main.login.LoginActivity
import com.welvovel.main.publish.CopyEditingActivity
import com.welvovel.main.publish.PublishActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** The jobs that talk to the app's server: sign-in, saving and editing scripts, an invalid token. */
class ServerJobsTest : PhoneTest() {

    @Test
    fun logsInWithWeChat() {
        // On first open the privacy dialog shows and must be agreed to before the buttons are
        // used.
        val login = launch(LoginActivity::class.java)
        // First open: the privacy dialog, agreed to.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure).performClick()
        // Without the agreement box ticked the button only toasts; once ticked, it toasts that
        // WeChat is not installed.
        login.findViewById<TextView>(R.id.btn_wechat).performClick()
        assertEquals("请先阅读并同意用户协议和隐私政策", lastToast())
        login.findViewById<CheckBox>(R.id.agreement).performClick()
        login.findViewById<TextView>(R.id.btn_wechat).performClick()
        assertEquals("您的设备未安装微信客户端！", lastToast())

        // The user turns the request down in WeChat: the callback screen closes, nobody is signed in.
        val denied = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        // ERR_USER_CANCEL arrives as a full WeChat reply intent; the screen finishes at once with
        // a failure toast and stores no login.
        assertTrue(launch(WXEntryActivity::class.java, weChatReply(WXEntryActivity::class.java, denied)).isFinishing)
        assertEquals("微信授权失败", lastToast())
        assertFalse(AppConfig.isLogin())

        // WeChat answers the sign-in request with an auth code.
        val reply = SendAuth.Resp().apply { errCode = 0; code = "first-user" }
        // The code first-user is exchanged on the server, which stores openid-first-user for the
        // new user.
        launch(WXEntryActivity::class.java, weChatReply(WXEntryActivity::class.java, reply))
        idleUntil("sign-in") { AppConfig.isLogin() }

        val user = StubServer.user(AppConfig.userInfo!!.info.id)!!
        assertEquals("openid-first-user", user.openid)
        // Sign-in finishes LoginActivity and opens MainActivity.
        assertTrue(login.isFinishing)
        assertNotNull(launchStarted(MainActivity::class.java))
    }

    @Test
    fun savesAScriptFromHome() {
        val user = signIn("home-writer")
        val main = launch(MainActivity::class.java)
        val editor = main.findViewById<EditText>(R.id.et_home_content)
        // Empty text is refused with a toast, with no request sent.
        main.findViewById<TextView>(R.id.tv_save).performClick()
        assertEquals("请输入文案内容", lastToast())

        editor.setText("大家好，欢迎收看今天的节目")
        main.findViewById<TextView>(R.id.tv_save).performClick()
        idleUntil("the save") { lastToast() == "保存成功" }
        assertEquals("大家好，欢迎收看今天的节目", StubServer.userPrompters(user.info.id).single().content)
        // After a successful save the editor is cleared.
        assertEquals("", editor.text.toString())
    }

    @Test
    fun publishCreatesAScript() {
        val user = signIn("publisher")
        val publish = launch(PublishActivity::class.java)
        val complete = publish.findViewById<TextView>(R.id.tv_complete)
        // The title is checked before the content, each with its own toast.
        complete.performClick()
        assertEquals("请输入台词标题", lastToast())
        publish.findViewById<EditText>(R.id.et_title).setText("开场白")
        complete.performClick()
        assertEquals("请输入台词内容", lastToast())
        publish.findViewById<EditText>(R.id.et_content).setText("各位观众晚上好")
        // The counter shows the character count, 7 for the seven characters entered.
        assertEquals("7 字", publish.findViewById<TextView>(R.id.tv_content_count).text)
        complete.performClick()

        // On success the activity finishes itself.
        idleUntil("the create") { publish.isFinishing }
        val stored = StubServer.userPrompters(user.info.id).single()
        assertEquals("开场白" to "各位观众晚上好", stored.title to stored.content)
    }

    @Test
    fun publishAsksBeforeDroppingEdits() {
        signIn("hesitant")
        val publish = launch(PublishActivity::class.java)
        publish.findViewById<EditText>(R.id.et_content).setText("还没写完")
        // Back with unsaved text opens the save-or-exit dialog instead of finishing.
        publish.onBackPressed()
        idleUntil("the save-or-exit dialog") { publish.supportFragmentManager.findFragmentByTag("JoinLiveDialogFragment") != null }
        assertFalse(publish.isFinishing)

        // The cancel button, labelled 直接退出, closes without saving.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(publish.isFinishing)
    }

    @Test
    fun theSaveOrExitDialogSurvivesARotation() {
        signIn("rotating")
        // Built by hand rather than with launch, because recreate replaces the activity the
        // controller holds; it is torn down at the end instead.
        val publish = Robolectric.buildActivity(PublishActivity::class.java).setup()
        publish.get().findViewById<EditText>(R.id.et_content).setText("还没写完")
        publish.get().onBackPressed()
        idle()
        // After recreate the fragment manager restores the dialog with its message and buttons.
        publish.recreate()
        idle()
        val dialog = (publish.get().supportFragmentManager.findFragmentByTag("JoinLiveDialogFragment") as DialogFragment).dialog!!
        assertEquals("已编辑文本还未保存，是否保存？", dialog.findViewById<TextView>(R.id.tv_message).text)
        assertEquals("直接退出", dialog.findViewById<TextView>(R.id.tv_cancel).text)
        publish.pause().stop().destroy()
    }

    @Test
    fun theBusyDialogShowsOnceWithItsMessage() {
        val login = launch(LoginActivity::class.java)
        fun busy() = login.supportFragmentManager.fragments.filterIsInstance<ProgressDialogFragment>()
        login.showProgressDialog(R.string.loading)
        // A second request made before the first fragment is added still leaves only one dialog.
        login.showProgressDialog(R.string.loading) // asked again before the first one is on screen
        idle()
        assertEquals("加载中…", busy().single().dialog!!.findViewById<TextView>(R.id.tvMessage).text)
        // Hiding removes the fragment, and a later request shows one again.
        login.hideProgressDialog()
        idle()
        assertEquals(emptyList<ProgressDialogFragment>(), busy())
        login.showProgressDialog(R.string.loading)
        idle()
        assertEquals(1, busy().size)
    }

    @Test
    fun editsASavedScript() {
        val user = signIn("editor")
        // The script is created through the view model, not the UI.
        MainViewModel().create("旧标题", "旧内容")
        idleUntil("the first version") { StubServer.userPrompters(user.info.id).isNotEmpty() }
        val saved = StubServer.userPrompters(user.info.id).single()

        // The bean carries the stored id, so saving updates that script instead of adding one, as
        // single() below requires.
        val bean = PrompterBean(saved.id, saved.user_id, saved.create_time, saved.create_date, saved.title, saved.content)
        val edit = launch(CopyEditingActivity::class.java, Intent(app, CopyEditingActivity::class.java).putExtra("bean", bean))
        val editor = edit.findViewById<EditText>(R.id.et_home_content)
        assertEquals("旧内容", editor.text.toString())
        editor.setText("新内容")
        edit.findViewById<TextView>(R.id.tv_save).performClick()

        // A successful update finishes the screen and toasts 修改成功.
        idleUntil("the update") { edit.isFinishing }
        assertEquals("修改成功", lastToast())
        assertEquals("新内容", StubServer.userPrompters(user.info.id).single().content)
    }

    @Test
    fun anInvalidTokenSendsTheUserToLogin() {
        val user = signIn("expired")
        // Stores an access token the server rejects, so MainActivity's first request brings up the
        // login-expired dialog.
        AppConfig.reSetUserInfo(user.copy(access_token = "a-token-the-server-no-longer-knows"))
        val main = launch(MainActivity::class.java)
        idleUntil("the login-expired dialog") { main.supportFragmentManager.findFragmentByTag("JoinLiveDialogFragment") != null }

        // Confirming signs out and opens LoginActivity.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_enter).performClick()
        assertFalse(AppConfig.isLogin())
        assertNotNull(launchStarted(LoginActivity::class.java))
    }

    @Test
    fun scriptsBelongToTheirUser() {
        val owner = signIn("owner")
        MainViewModel().create("标题", "只属于我")
        idleUntil("the save") { StubServer.userPrompters(owner.info.id).isNotEmpty() }
        assertEquals(listOf("只属于我"), listedScripts())

        // Signing in as another user switches the token, so that user's list is empty.
        signIn("other")
        assertEquals(emptyList<String>(), listedScripts())
    }

    /** The signed-in user's scripts as the app lists them. */
    private fun listedScripts(): List<String> {
        val model = MainViewModel()
        val before = model.dataList.value
        model.getList()
        // Compared by reference, so a reply that is an empty list still counts as new.
        idleUntil("the list") { model.dataList.value !== before }
        return model.dataList.value!!.map { it.content }
    }

    @Test
    fun apiDataGivesDataOnlyOnSuccess() {
        // Code 200 returns the data; any other code throws ApiException with the reply's code and
        // message, shown here with 500.
        assertEquals("x", BaseResponse(200, "ok", "x").apiData())
        try {
            BaseResponse(500, "server busy", "x").apiData()
            fail("a failed reply must throw")
        } catch (e: ApiException) {
            assertEquals(500 to "server busy", e.code to e.message)
        }
    }
}
