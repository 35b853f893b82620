/*
 * Base application that publishes itself as instance in onCreate and then loads the saved user
 * through AppConfig. Night mode is applied only in the main process. The device fields stay unset
 * until initId is called.
 */
package com.welvovel.base

import androidx.multidex.MultiDexApplication

import com.welvovel.base.store.SettingsStore
import com.welvovel.base.util.PhoneInfoUtils
import com.welvovel.base.util.isMainProcess
import com.welvovel.base.util.setNightMode

open class BaseApp : MultiDexApplication() {


    companion object {
        lateinit var deviceid: String
        lateinit var devicebrand: String
        lateinit var deviceinfo: String
        lateinit var instance: BaseApp


        /**
         * Must run after onCreate sets instance, because reading the lateinit earlier throws
         * UninitializedPropertyAccessException.
         */
        fun initId() {
            deviceinfo = PhoneInfoUtils.getPhoneInfoCertain(instance).toString()
            deviceid = PhoneInfoUtils.getAndroidId(instance)
            devicebrand = PhoneInfoUtils.getBrand()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before initInfo, which reads BaseApp.instance to reach preferences.
        instance = this
        AppConfig.initInfo()
        if (isMainProcess(this)) {
            setDayNightMode()
        }
    }


    /**
     * 设置应用夜间模式
     */
    private fun setDayNightMode() {
        val mode = SettingsStore.nightMode
        setNightMode(mode)
    }
}
