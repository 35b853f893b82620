/*
 * Shows the settings screen (user id, device id and app version) and runs account deletion.
 * Deletion goes through two confirmation dialogs. The confirm button of the second dialog calls
 * SetViewModel.logOff(), and the result comes back through the logoff LiveData watched in
 * observe(). Only a true result runs exit(), which drops the stored user, announces the
 * login-state change, clears the settings store and opens the login screen. The screen expects a
 * logged-in user when it is created.
 */
package com.welvovel.main.set

import android.content.Intent
import android.net.Uri
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.welvovel.base.AppConfig
import com.welvovel.base.BaseApp
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.ui.ComfirmDialogFragment
import com.welvovel.base.util.CheckApkExist
import com.welvovel.base.util.ToastUtil
import com.welvovel.base.util.clearSpValue
import com.welvovel.main.R
import com.welvovel.main.login.LoginActivity
import com.welvovel.base.util.bus.USER_LOGIN_STATE_CHANGED
import com.jeremyliao.liveeventbus.LiveEventBus

class SetActivity : BaseVmActivity<SetViewModel>() {
    override fun getLayoutId() = R.layout.activity_set

    override fun initView() {
        super.initView()
        setHeadTitle("设置")

        val tvId = findViewById<TextView>(R.id.tv_id)
        // AppConfig.userInfo must already be set when the screen opens, because the !! throws if
        // it is null.
        tvId.text = AppConfig.userInfo!!.info.id

        val tvDeviceId = findViewById<TextView>(R.id.tv_deviceid)
        tvDeviceId.text = BaseApp.deviceid


        findViewById<RelativeLayout>(R.id.rl_delete).setOnClickListener {
            deleteAccount(true)
        }

        //版本号
        val packageInfo = packageManager.getPackageInfo(this.packageName, 0)
        val versionName: String = packageInfo.versionName
        // The version name is shown with a V prefix, so a versionName of 1.2.0 is displayed as
        // V1.2.0.
        findViewById<TextView>(R.id.tv_versionname).text = "V" + versionName

        // 已安装QQ时打开客服会话，否则提示安装
        findViewById<RelativeLayout>(R.id.rl_open_qq).setOnClickListener {

            // The intent is fired only when the package check succeeds; otherwise the user only
            // sees a toast and no activity is started.
            if (CheckApkExist.check("com.tencent.mobileqq", this))
            {
                val url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }
            else {
                ToastUtil.show("请先安装QQ")
            }
        }
    }

    override fun viewModelClass(): Class<SetViewModel> {
        return SetViewModel::class.java;
    }

    override fun observe() {
        super.observe()
        // Only a true value starts the logout path. A false value, or no value at all if the
        // request fails, leaves the screen unchanged.
        mViewModel.logoff.observe(this, Observer {
            if (it) {
                ToastUtil.show("注销成功!")
                exit()
            }
        })
    }

    private fun exit() {
        // The user info is cleared before the login-state event is posted, so any receiver that
        // reads AppConfig while handling the event already finds no user.
        AppConfig.clearUserInfo()
        LiveEventBus.get(USER_LOGIN_STATE_CHANGED, Boolean::class.java)
            .post(true)
        clearSpValue("sp_settings", this)
        startActivity(Intent(mContext, LoginActivity::class.java))
    }

    /**
     * first chooses the dialog. True shows the short confirmation, and its confirm button calls
     * this method again with false. False shows the stronger warning, and its confirm button is
     * the only place where logOff is requested. Cancel does nothing in either dialog.
     */
    fun deleteAccount(first:Boolean) {
        if (first) {
            val dialog = ComfirmDialogFragment("确认", "取消", "确认注销当前账户吗?")
            if (!dialog.isAdded) {
                // Both dialogs are shown under the same fragment tag.
                dialog.show(supportFragmentManager, "JoinLiveDialogFragment")
            }
            dialog.setOnChildClickListener { i, view, o ->
                when(i) {
                    R.id.tv_enter -> {
                        deleteAccount(false)
                    }
                    R.id.tv_cancel -> {

                    }
                }
            }
        }
        else {
            val dialog = ComfirmDialogFragment(
                "确认注销",
                "取消",
                "请再次确认，注销账户后将彻底删除一切账户内容，并且无法恢复。如您已经升级会员，注销后将失去会员服务资格，请谨慎操作。"
            )
            if (!dialog.isAdded) {
                dialog.show(supportFragmentManager, "JoinLiveDialogFragment")
            }
            dialog.setOnChildClickListener { i, view, o ->
                when(i) {
                    R.id.tv_enter -> {
                        // The outcome is not handled here; it arrives later through logoff, which
                        // observe() watches.
                        mViewModel.logOff()
                    }
                    R.id.tv_cancel -> {

                    }
                }
            }
        }

    }

    override fun getLightMode(): Boolean {
        return true
    }
}
