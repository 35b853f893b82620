/*
 * Checks whether an app with the given package name is installed by scanning the list from
 * getInstalledPackages.
 */
package com.welvovel.base.util

import android.content.Context

object CheckApkExist {
    fun check(page:String,context: Context):Boolean{
        // An empty name returns false without querying PackageManager.
        if (page.isEmpty())
            return false
        val packageManager = context.packageManager
        val packageInfos = packageManager.getInstalledPackages(0)
        val size = packageInfos.size
        for( i in 0 until size){
            if(packageInfos[i].packageName.equals(page)){
                return true
            }
        }
        return false
    }
}
