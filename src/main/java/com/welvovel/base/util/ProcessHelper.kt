/*
 * Tells whether code runs in the app's main process by comparing the package name with the process
 * name that ActivityManager reports for the current pid.
 */
package com.welvovel.base.util

import android.app.ActivityManager
import android.content.Context

fun isMainProcess(context: Context): Boolean {
    return context.packageName==currentProcessName(context)
}

private fun currentProcessName(context: Context): String {
//返回当前进程名，找不到时返回空串
    val pid = android.os.Process.myPid()
    (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).apply{
        // The scan stops at the entry whose pid matches. If none matches, the empty result never
        // equals the package name, so isMainProcess returns false.
        for (process in runningAppProcesses) {
            if (process.pid == pid) {
                return process.processName
            }
        }
    }

    return ""
}
