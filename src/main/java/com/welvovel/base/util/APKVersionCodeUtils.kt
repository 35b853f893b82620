/*
 * Reads this app's own version code and version name from PackageManager. Each getter falls back
 * to 0 or an empty string when the package lookup throws NameNotFoundException.
 */
package com.welvovel.base.util

import android.content.Context
import android.content.pm.PackageManager

object APKVersionCodeUtils {
    /**
     * 获取自身的版本号
     */
    fun getVersionCode(mContext: Context): Int {
        var versionCode = 0
        try {
            versionCode = mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    //获取应用的versionName
    fun getVerName(context:Context):String {
        var verName = ""
        try {
            // Flags 0 request only the basic PackageInfo, which already holds the version fields.
            val packageInfo = context.packageManager
                .getPackageInfo(context.packageName,0)
            //版本名
            verName = packageInfo.versionName
        } catch (e:PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return verName
    }
}
