/*
 * Turns a WeChat auth code into an app login within one coroutine. The code is exchanged for a
 * token, the WeChat profile is fetched, and the profile plus device fields are posted as JSON to
 * the login endpoint. The result is stored through AppConfig.reSetUserInfo and then published on
 * userInfo. The submitting flag stays true for the whole chain, and the error lambda clears it.
 */
package com.welvovel.main.login

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welvovel.base.AppConfig
import com.welvovel.base.BaseApp
import com.welvovel.base.LoginBean
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.ui.BaseViewModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class LoginViewModel : BaseViewModel() {

    /**
     * Set only after all three calls succeed; LoginActivity treats any value as a completed login.
     */
    val userInfo = MutableLiveData<LoginBean>()
    /**
     * 获取token 用户信息
     */
    fun getWechatToken(code:String) {
        launch({
            //显示弹窗
            submitting.value = true
            //获取微信token
            val tokenBean = RetrofitClient.apiService.getWeChatToken(code).apiData()
            val accessToken = tokenBean.access_token
            val openId = tokenBean.openid
            //获取微信用户信息
            val userBean = RetrofitClient.apiService.getWeChatInfo(accessToken,openId)
            val parmaMaps = HashMap<String,Any?>()
            parmaMaps.put("headimgurl", userBean.headimgurl)
            parmaMaps.put("nickname", userBean.nickname)
            parmaMaps.put("device_info", BaseApp.deviceinfo)
            parmaMaps.put("device_id", BaseApp.deviceid)
            parmaMaps.put("device_brand", BaseApp.devicebrand)
            parmaMaps.put("user_from", "hw")
            parmaMaps.put("openid", userBean.openid)
            // The token sent to the server is the one from the exchange step, not a field from the
            // profile.
            parmaMaps.put("access_token", tokenBean.access_token)
            parmaMaps.put("unionid", userBean.unionid)
            parmaMaps.put("sex", userBean.sex)
            parmaMaps.put("language", userBean.language)
            parmaMaps.put("city", userBean.city)
            parmaMaps.put("province", userBean.province)
            val jsonType =
                "application/json".toMediaTypeOrNull()
            var resultBody =
                RequestBody.create(
                    jsonType,
                    Gson().toJson(parmaMaps)
                )
            //注册登录接口
            val bean = RetrofitClient.apiService.login(resultBody).apiData()
            // Runs before userInfo is set, so AppConfig already holds the new login when
            // LoginActivity opens MainActivity.
            AppConfig.reSetUserInfo(bean)
            userInfo.value = bean
            //关闭弹窗
            submitting.value = false
        }, {
            // A failure in any of the three calls lands here and only hides the progress. userInfo
            // stays unset, so the user remains on the login screen.
            submitting.value = false
        })
    }

}
