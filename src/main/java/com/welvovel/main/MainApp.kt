/*
 * Application subclass that, after the base setup, registers the WeChat API, marks the stats SDK
 * as not authorized and starts crash reporting with AppConfig.BUGLY_ID. It also initializes the
 * update library and turns off LiveEventBus logging.
 */
package com.welvovel.main

import com.baidu.mobstat.StatService
import com.welvovel.base.AppConfig
import com.welvovel.base.BaseApp
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import update.UpdateAppUtils

open class MainApp : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
            .registerApp("YOUR_WECHAT_APP_ID")
        StatService.setAuthorizedState(this, false)
        // 初始化崩溃上报
        CrashReport.initCrashReport(
            getApplicationContext(),
            AppConfig.BUGLY_ID,
            true
        )
        UpdateAppUtils.init(this)
        //配置全局LiveEventBus
        LiveEventBus.config()
            .enableLogger(false)
    }

}
