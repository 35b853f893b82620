/*
 * Keeps the logged-in user in memory and mirrors it as JSON under the preferences key userinfo. It
 * also holds fixed IDs and URLs and a colour lookup. reSetUserInfo writes the JSON and then
 * reloads it, and clearUserInfo empties both copies. isLogin and getToken read only the in-memory
 * copy, which is filled once initInfo runs.
 */
package com.welvovel.base

import com.google.gson.Gson
import com.welvovel.base.util.getSpValue
import com.welvovel.base.util.putSpValue

object AppConfig {

    var userInfo: LoginBean? = null

    fun initInfo() {
        initUserInfo()
    }

    fun initUserInfo() {
        getSpValue(
            BaseApp.instance,
            "userinfo",
            ""
        ).let {
            // An empty or missing stored value leaves userInfo as it was rather than clearing it.
            if (!it.isNullOrEmpty()) userInfo = Gson().fromJson(it, LoginBean::class.java)
        }
    }

    fun reSetUserInfo(userinfo: LoginBean) {
        putSpValue(
            BaseApp.instance,
            "userinfo",
            Gson().toJson(userinfo)
        )
        initInfo()
    }

    fun clearUserInfo() {
        userInfo = null
        putSpValue(
            BaseApp.instance,
            "userinfo",
            ""
        )
    }


    fun isLogin() = userInfo != null
    /**
     * Gives an empty string when logged out; the !! relies on the isLogin check just before it.
     */
    fun getToken() = if (isLogin()) userInfo!!.access_token else ""

    const val CSJ_ID = "YOUR_CSJ_APP_ID"
    const val CSJ_SPLASH = "YOUR_CSJ_SPLASH_ID"
    const val CSJ_REWARD = "YOUR_CSJ_REWARD_ID"
    const val WX_ID = "YOUR_WX_APP_ID"
    const val BUGLY_ID = "YOUR_BUGLY_APP_ID"
    const val BUGLY_KEY = "YOUR_BUGLY_APP_KEY"
    const val FEEDBACK_URL = "http://app.example/html/requirement.html"
    const val DOWNLOAD_URL = "http://app.example/download/index.html"
    const val SERVICE_PROTOCOL = "http://app.example/html/xieyi.html"
    const val PRIVATE_PROTOCOL = "http://app.example/html/yinsi.html"
    const val QUESTION_PROTOCOL = "http://app.example/html/kefu.html"
    const val QINIU = "http://img.example/"

    /**
     * Maps 0–7 to setting1–setting8, so 3 gives setting4, and any other id, including negatives,
     * falls back to color0.
     */
    fun getColor(id: Int) = when (id) {
        0 -> R.color.setting1
        1 -> R.color.setting2
        2 -> R.color.setting3
        3 -> R.color.setting4
        4 -> R.color.setting5
        5 -> R.color.setting6
        6 -> R.color.setting7
        7 -> R.color.setting8
        else -> R.color.color0
    }

}
