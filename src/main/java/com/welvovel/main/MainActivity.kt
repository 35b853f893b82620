/*
 * Hosts the bottom-navigation screens and runs the startup steps. initData fetches an id, requests
 * storage and audio permissions, starts stats, launches the floating-window service unless it is
 * already listed as running, asks the view model for an update check and listens for token-expiry
 * events. The view model's versionInfo LiveData drives the update flow: observe compares the
 * server version with the installed one and, when it is newer, configures and starts the update
 * library. Logging out clears user info, posts a login-state change, wipes the sp_settings file
 * and opens the login screen.
 */
package com.welvovel.main

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvovel.base.AppConfig
import com.welvovel.base.BaseApp
import com.welvovel.base.bean.UpDateBean
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.ui.ComfirmDialogFragment
import com.welvovel.base.util.APKVersionCodeUtils
import com.welvovel.base.util.ToastUtil
import com.welvovel.base.util.bus.Bus
import com.welvovel.base.util.bus.USER_LOGIN_STATE_CHANGED
import com.welvovel.base.util.clearSpValue
import com.welvovel.main.flow.FloatWindowService
import com.welvovel.main.login.LoginActivity
import com.welvovel.main.publish.PublishActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import listener.Md5CheckResultListener
import listener.UpdateDownloadListener
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

class MainActivity : BaseVmActivity<MainViewModel>() {
    var intentOne: Intent? = null
    override fun getLayoutId(): Int = R.layout.activity_main

    override fun viewModelClass(): Class<MainViewModel> = MainViewModel::class.java

    override fun initView() {
        super.initView()
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // Clearing the tint lets menu icons keep their own colors. The bar then follows the
        // navigation host's destinations.
        navView.setItemIconTintList(null)
        navView.setupWithNavController(findNavController(R.id.nav_host_fragment))

        findViewById<TextView>(R.id.tv_create).setOnClickListener {
            startActivity(Intent(this, PublishActivity::class.java))
        }
    }

    override fun initData() {
        BaseApp.initId()
        requestPower()
        StatService.start(this)
        startLocalService()
        // The result arrives later through versionInfo and is handled in observe.
        mViewModel.checkUpdate()

        // Only the exact string "tokenInvalid" opens the dialog. Any other value posted on this
        // channel is only logged.
        LiveEventBus.get<String>("TokenInvalid").observe(this, Observer {
            Log.e("fhxx", "401--》 " + it)
            if (it == "tokenInvalid") {
                val dialogFragment =
                    ComfirmDialogFragment("确认", "取消", "登录失效，请重新登录")

                if (!dialogFragment.isAdded) {//如果没有加入就加入
                    dialogFragment.show(supportFragmentManager, "JoinLiveDialogFragment")
                }
                // Both buttons call exit(), so closing the dialog either way signs the user out.
                dialogFragment.setOnChildClickListener { id, view, any ->
                    when (id) {
                        R.id.tv_enter -> {//确定
                            exit()
                        }

                        R.id.tv_cancel -> {//取消
                            exit()
                        }
                    }
                }
            }
        })


    }

    /**
     * User info is cleared before USER_LOGIN_STATE_CHANGED is posted with true, then the settings
     * file is wiped and the login screen started. This activity itself is not finished here.
     */
    fun exit() {
        AppConfig.clearUserInfo()
        Bus.post(USER_LOGIN_STATE_CHANGED, true)
        clearSpValue("sp_settings", this)
        startActivity(Intent(mContext, LoginActivity::class.java))
    }

    /**
     * Asks for both permissions together, with request code 1, when either one is not granted. It
     * does nothing when both are already granted.
     */
    fun requestPower() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
                ), 1
            )
        }
    }

    /**
     * Runs on every return to the foreground, so VIP info is fetched again each time.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getVipInfo()
    }

    /**
     * The running check compares against a fully qualified class-name string, which must follow
     * FloatWindowService if it moves. On O and later, startForegroundService requires the service
     * to call startForeground soon after it starts.
     */
    fun startLocalService() {
        // 获取Context对象
        val context = applicationContext
        // 检查FloatWindowService是否正在运行
        val isServiceRunning =
            isServiceRunning(context, "com.welvovel.main.flow.FloatWindowService")
        // 如果服务已经在运行
        if (isServiceRunning) {
            Log.e("MainActivity", "FloatWindowService is running")
        } else {
            // 创建一个Intent对象，指向FloatWindowService
            intentOne = Intent(this, FloatWindowService::class.java)
            // 检查Android版本是否为Oreo及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 在Oreo及以上版本，使用startForegroundService方法启动服务
                startForegroundService(intentOne)
            } else {
                // 在Oreo以下版本，使用startService方法启动服务
                startService(intentOne)
            }
        }
    }

    // 检查服务是否正在运行
    fun isServiceRunning(context: Context, ServiceName: String): Boolean {
        // 如果服务名为空，直接返回false
        if (TextUtils.isEmpty(ServiceName)) {
            return false
        }
        // 获取ActivityManager
        val myManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 获取运行中的服务
        val runningService =
            myManager.getRunningServices(100)
        // 遍历运行中的服务
        for (i in runningService.indices) {
            // 如果服务名匹配，返回true
            if (runningService[i].service.className == ServiceName) {
                return true
            }
        }
        // Reached when none of the at most 100 services that getRunningServices returns matches. A
        // service beyond that limit is reported as not running.
        return false
    }

    override fun observe() {
        super.observe()
        mViewModel.versionInfo.observe(this, Observer<UpDateBean> {
            val versionCode = APKVersionCodeUtils.getVersionCode(this)
            // Only a strictly larger server version_number triggers the update. For example,
            // installed 12 and server 13 calls upDate with is_must as the force flag, while equal
            // versions do nothing.
            if (it.version_number > versionCode) {
                upDate(
                    it.version_remark,
                    it.version_title,
                    it.download_url,
                    it.is_must
                )
            }
        })
    }

    /**
     * Builds the UI and download settings, then hands them to the update library's singleton,
     * whose update() starts the flow.
     */
    fun upDate(content: String, title: String, url: String, forceT: Boolean) {
        val uiConfig = UiConfig()
        //设置ui类型 极致色彩。
        uiConfig.setUiType("PLENTIFUL")
        //设置更新配置
        val updateConfig = UpdateConfig()
        updateConfig.setForce(forceT) // 是否强制更新
        updateConfig.setCheckWifi(true) // 是否检查在WiFi环境下
        updateConfig.setNeedCheckMd5(true) //是否需要检查md5
        updateConfig.setShowNotification(true) // 是否显示在通知栏
        updateConfig.setDownloadBy(257) //设置下载方式
        updateConfig.setAlwaysShowDownLoadDialog(true) //是否一直显示下载的弹窗
        updateConfig.setNotifyImgRes(R.mipmap.app_logo)
        UpdateAppUtils
            .getInstance()
            //设置更新apk的地址
            .apkUrl(url)
            //更新标题文本
            .updateTitle(title)
            //更新内容文本
            .updateContent(content)
            //更新配置
            .updateConfig(updateConfig)
            //设置界面配置
            .uiConfig(uiConfig)
            //md5校验结果回调
            .setMd5CheckResultListener(object : Md5CheckResultListener {
                // A failed MD5 check only shows a toast; a match does nothing.
                override fun onResult(result: Boolean) {
                    Log.e("fhxx", "md5对应" + result)
                    if (!result)
                        ToastUtil.show("md5校验错误！")
                }
            })
            // 下载监听
            .setUpdateDownloadListener(object : UpdateDownloadListener {
                override fun onStart() {

                }

                override fun onDownload(progress: Int) {
                }

                override fun onFinish() {
                    ToastUtil.show(
                        "下载完成。"
                    )
                }

                // A null exception message shows up as "null" in the toast text.
                override fun onError(e: Throwable) {
                    ToastUtil.show(
                        "下载错误。错误信息：" + e.message
                    )
                }
            })
            .update()
    }

    override fun getLightMode(): Boolean = true
}
